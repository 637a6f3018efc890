package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import com.almevio.android.data.model.TodoStatus
import com.almevio.android.ui.me.MobileOverview
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MobileTodoTimelineSyncRules {
    fun shouldAttachTimezone(status: String?): Boolean = status == TodoStatus.COMPLETED.value

    fun parse(
        todoId: Int,
        todoTitle: String,
        viewDate: String?,
        response: JsonObject,
    ): TimelineSyncEvent? {
        // A top-level timelineSync object wins, and data.timelineSync is read only when the
        // top-level one is missing or not an object. When neither exists, the result is null,
        // meaning the response carried no sync information.
        val sync = response["timelineSync"]?.takeIf { it.isJsonObject }?.asJsonObject
            ?: response["data"]?.takeIf { it.isJsonObject }?.asJsonObject
                ?.get("timelineSync")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: return null
        return parseSyncObject(todoId, todoTitle, viewDate, sync)
    }

    fun parseResolveOutcome(
        current: TimelineSyncEvent,
        responseBody: JsonObject?,
    ): TimelineResolveOutcome {
        // A body that is null or has no data object ends resolution as Finished.
        val data = responseBody
            ?.get("data")
            ?.takeIf { it.isJsonObject }
            ?.asJsonObject
            ?: return TimelineResolveOutcome.Finished
        // A missing status becomes the empty string, which matches no branch and falls through to
        // Finished.
        val status = libString(data["status"])?.trim().orEmpty()
        when (status) {
            "created", "replaced" -> {
                // A created or replaced status without a record object also falls through to
                // Finished.
                if (data["record"]?.isJsonObject == true) {
                    // The allowed set is widened so that "replaced" passes, and the copy then
                    // relabels it "created", so callers treat both outcomes the same way.
                    val synced = parseSyncObject(current.todoId, current.todoTitle, current.viewDate, data, setOf("created", "replaced"))?.copy(
                        status = "created",
                    )
                    return if (synced != null) {
                        TimelineResolveOutcome.SyncedWithBar(synced)
                    } else {
                        TimelineResolveOutcome.Finished
                    }
                }
            }
            "conflict" -> {
                // Conflicts and free slots from the new data replace those of the current event.
                val next = parseSyncObject(current.todoId, current.todoTitle, current.viewDate, data)
                    ?: current.copy(status = "conflict")
                return TimelineResolveOutcome.Conflict(next)
            }
            "no_free_slots" -> {
                val next = parseSyncObject(
                    current.todoId,
                    current.todoTitle,
                    current.viewDate,
                    data,
                    setOf("no_free_slots"),
                )
                // The server's conflicts are used only when the list is non-empty, otherwise the
                // earlier ones are kept. Free slots are emptied and the status is forced to
                // "conflict", so the outcome shows the clashes with nothing left to pick.
                val conflictsOnly = next?.conflicts?.takeIf { it.isNotEmpty() } ?: current.conflicts
                return TimelineResolveOutcome.NoFreeSlots(
                    current.copy(
                        status = "conflict",
                        conflicts = conflictsOnly,
                        freeSlots = emptyList(),
                    ),
                )
            }
        }
        return TimelineResolveOutcome.Finished
    }

    /**
     * Returns null only when the trimmed status is outside allowedStatuses. Every other field is
     * optional and falls back to null, 0 or an empty value.
     */
    private fun parseSyncObject(
        todoId: Int,
        todoTitle: String,
        viewDate: String?,
        sync: JsonObject,
        allowedStatuses: Set<String> = setOf("created", "conflict", "future_slot"),
    ): TimelineSyncEvent? {
        val status = libString(sync["status"])?.trim().orEmpty()
        if (status !in allowedStatuses) return null
        val record = sync["record"]?.takeIf { it.isJsonObject }?.asJsonObject
        val candidateSlot = sync["candidateSlot"]?.takeIf { it.isJsonObject }?.asJsonObject
        val suggestedSlot = sync["suggestedSlot"]?.takeIf { it.isJsonObject }?.asJsonObject
        val plannedSlot = sync["plannedSlot"]?.takeIf { it.isJsonObject }?.asJsonObject
        // record.id takes precedence over a flat recordId, and toInt truncates, so 12.0 becomes
        // 12.
        val recordId = (libNumber(record?.get("id")) ?: libNumber(sync["recordId"]))?.toInt()
        // Start and end are resolved separately, trying record, candidateSlot, suggestedSlot and
        // plannedSlot before the flat keys. The two times can therefore come from different
        // sources.
        val startTime = libString(record?.get("startTime"))
            ?: libString(candidateSlot?.get("startTime"))
            ?: libString(suggestedSlot?.get("startTime"))
            ?: libString(plannedSlot?.get("startTime"))
            ?: libString(sync["candidateStartTime"])
            ?: libString(sync["startTime"])
        val endTime = libString(record?.get("endTime"))
            ?: libString(candidateSlot?.get("endTime"))
            ?: libString(suggestedSlot?.get("endTime"))
            ?: libString(plannedSlot?.get("endTime"))
            ?: libString(sync["candidateEndTime"])
            ?: libString(sync["endTime"])
        // Array items that are not objects are dropped. A missing id becomes 0, and a blank or
        // missing content gets the default title.
        val conflicts = sync["conflicts"]?.takeIf { it.isJsonArray }?.asJsonArray
            ?.mapNotNull { item ->
                val row = item.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
                TimelineSyncConflict(
                    id = libNumber(row["id"])?.toInt() ?: 0,
                    content = libString(row["content"])?.ifBlank { "已有记录" } ?: "已有记录",
                    startTime = libString(row["startTime"]).orEmpty(),
                    endTime = libString(row["endTime"]).orEmpty(),
                )
            }
            .orEmpty()
        // freeSlots is read only when remainingFreeSlots is absent or not an array. A missing
        // durationMinutes becomes 0.
        val freeSlots = (
            sync["remainingFreeSlots"]?.takeIf { it.isJsonArray }?.asJsonArray
                ?: sync["freeSlots"]?.takeIf { it.isJsonArray }?.asJsonArray
            )
            ?.mapNotNull { item ->
                val row = item.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
                TimelineSyncFreeSlot(
                    startTime = libString(row["startTime"]).orEmpty(),
                    endTime = libString(row["endTime"]).orEmpty(),
                    durationMinutes = libNumber(row["durationMinutes"])?.toInt() ?: 0,
                )
            }
            .orEmpty()
        val message = libString(sync["message"]).orEmpty()
        return TimelineSyncEvent(
            todoId = todoId,
            todoTitle = todoTitle,
            viewDate = viewDate,
            status = status,
            recordId = recordId,
            startTime = startTime,
            endTime = endTime,
            conflicts = conflicts,
            freeSlots = freeSlots,
            message = message,
        )
    }

    /**
     * Only action is always written. Blank strings, a false confirmReplace, and ids that are null
     * or ≤ 0 are left out, so resolveBody("x", replaceRecordId = 0) yields just {"action":"x"}.
     */
    fun resolveBody(
        action: String,
        startTime: String? = null,
        endTime: String? = null,
        confirmReplace: Boolean = false,
        replaceRecordId: Int? = null,
        recordId: Int? = null,
        viewDate: String? = null,
    ): JsonObject =
        JsonObject().apply {
            addProperty("action", action)
            startTime?.takeIf { it.isNotBlank() }?.let { addProperty("startTime", it) }
            endTime?.takeIf { it.isNotBlank() }?.let { addProperty("endTime", it) }
            if (confirmReplace) addProperty("confirmReplace", true)
            replaceRecordId?.takeIf { it > 0 }?.let { addProperty("replaceRecordId", it) }
            recordId?.takeIf { it > 0 }?.let { addProperty("recordId", it) }
            viewDate?.takeIf { it.isNotBlank() }?.let { addProperty("viewDate", it) }
        }

    /**
     * Both times go through MobileOverview.timestamp to epoch millis and are printed as HH:mm in
     * the default time zone. An unreadable start gives "", and an unreadable end gives the start
     * alone, such as "09:00" instead of "09:00–10:30".
     */
    fun formatRange(startIso: String?, endIso: String?): String {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe and
        // must not be shared.
        val format = SimpleDateFormat("HH:mm", Locale.US)
        val start = MobileOverview.timestamp(startIso)?.let { format.format(Date(it)) } ?: return ""
        val end = MobileOverview.timestamp(endIso)?.let { format.format(Date(it)) } ?: return start
        return "$start–$end"
    }
}
