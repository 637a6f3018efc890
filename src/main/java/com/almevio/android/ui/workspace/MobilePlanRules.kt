/*
 * Converts between minutes of the day (0 to 1440), clock text and epoch milliseconds in a chosen
 * time zone, and uses those conversions to build a day's timeline blocks, edit ranges and pick
 * tasks that can still be planned. date() is the common step: payload() and plans() both turn a
 * day string plus a minute into an instant through it. plans() yields MobilePlanBlock values whose
 * range feeds columns() for side-by-side layout. Its blocks with a null record mark the ids that
 * candidates() and candidateEntries() treat as planned.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import com.almevio.android.data.model.Todo
import com.almevio.android.ui.me.MobileOverview
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

object MobilePlanRules {

    /**
     * Writes minutes as zero-padded hours and minutes, e.g. 75 gives "01:15" and 1440 gives
     * "24:00", so minute() reads back whatever this writes.
     */
    fun clock(value: Int): String =
        String.format(Locale.US, "%02d:%02d", value / 60, value % 60)

    /**
     * Accepts "9:05" or "09:05" up to "23:59", plus the end-of-day value "24:00"; anything else
     * gives null. For example "9:05" gives 9 * 60 + 5 = 545.
     */
    fun minute(value: String): Int? {
        if (value == "24:00") return 1_440
        val time = Regex("^([01]?\\d|2[0-3]):([0-5]\\d)$")
            .matchEntire(value) ?: return null
        return time.groupValues[1].toInt() * 60 + time.groupValues[2].toInt()
    }

    fun date(day: String, minute: Int, zone: TimeZone = TimeZone.getDefault()): Long {
        // Minute 1440 is allowed so a range can end exactly at the day boundary.
        require(MobileTodoEditorRules.validDay(day) && minute in 0..1_440) {
            "请选择有效日期与时刻"
        }
        val parser = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
            .apply {
                timeZone = zone
                // Strict parsing makes fields that are out of range fail instead of rolling over
                // into the next hour or day.
                isLenient = false
            }
        // 24:00 is the start of the following day.
        if (minute == 1_440) {
            return Calendar.getInstance(zone).apply {
                time = parser.parse("$day 00:00")!!
                // Adding a calendar day rather than 24 hours lands on local midnight even when the
                // day has 23 or 25 hours.
                add(Calendar.DAY_OF_MONTH, 1)
            }.timeInMillis
        }
        val text = "$day ${clock(minute)}"
        val parsed = runCatching { parser.parse(text) }.getOrNull()
        // A round trip that changes the text means the local clock skips this time (e.g. a DST gap).
        require(parsed != null && parser.format(parsed) == text) {
            "当地时钟在这一天没有这个时段，请调整时间"
        }
        return parsed.time
    }

    fun payload(
        day: String,
        r: MobilePlanRange,
        zone: TimeZone = TimeZone.getDefault()
    ): JsonObject {
        // Ranges must be non-empty and stay within one day; e.g. 540..600 is sent as 09:00 to
        // 10:00 on day.
        require(r.first >= 0 && r.first < r.last && r.last <= 1_440) {
            "请选择结束晚于开始的当天时段"
        }
        val start = date(day, r.first, zone)
        val end = date(day, r.last, zone)
        // The minute check above does not cover the instants, because the mapping from local time
        // to instant depends on the zone.
        require(end > start)
        return obj(
            "taskDate" to day,
            "startTime" to MobileTimerEngine.iso(start),
            "endTime" to MobileTimerEngine.iso(end)
        )
    }

    /**
     * Only tasks that have an id, are open and are not recurrence templates can be placed on the
     * timeline.
     */
    fun canSchedule(task: Todo): Boolean =
        task.id != null &&
            MobileWorkspaceRules.open(task) &&
            !MobileWorkspaceRules.recurrenceTemplate(task)

    /**
     * The estimate is treated as hours: 1.5 gives 90 minutes, clamped to 1..1440. A missing,
     * non-finite, zero or negative estimate gives 30.
     */
    fun duration(task: Todo): Int =
        task.estimatedTime
            ?.takeIf { it.isFinite() && it > 0.0 }
            ?.let { (it * 60).roundToInt().coerceIn(1, 1_440) }
            ?: 30

    /**
     * Ranges are half-open, so ranges that only touch, such as 540..600 and 600..660, do not
     * overlap.
     */
    fun overlaps(a: MobilePlanRange, b: MobilePlanRange): Boolean =
        a.first < b.last && b.first < a.last

    /**
     * delta is in minutes. "start" and "end" move one edge and keep at least 15 minutes, or the
     * current length if it is shorter. Any other edge moves the whole range and keeps its length.
     */
    fun dragged(
        r: MobilePlanRange,
        delta: Float,
        edge: String = "move"
    ): MobilePlanRange {
        // Snap the drag distance to 15-minute steps.
        val moved = (delta / 15).roundToInt() * 15
        // For example a delta of 22 gives 22 / 15 ≈ 1.47, which rounds to 1 step of 15 minutes; a
        // delta of 7 rounds to 0.
        val length = r.last - r.first
        val minimum = minOf(15, length)
        return when (edge) {
            "start" -> r.copy(first = (r.first + moved).coerceIn(0, r.last - minimum))
            "end" -> r.copy(last = (r.last + moved).coerceIn(r.first + minimum, 1_440))
            else -> {
                // For example 1380..1440 moved by +15 stays at 1380, because the start cannot pass
                // 1440 - 60.
                val start = (r.first + moved).coerceIn(0, 1_440 - length)
                MobilePlanRange(start, start + length)
            }
        }
    }

    /**
     * Each op is one 15-minute step through dragged(); a block already at the minimum length
     * cannot get shorter, and an unknown op returns r unchanged.
     */
    fun nudge(r: MobilePlanRange, op: String): MobilePlanRange =
        when (op) {
            "earlier" -> dragged(r, -15f)
            "later" -> dragged(r, 15f)
            "shorter" -> dragged(r, -15f, "end")
            "longer" -> dragged(r, 15f, "end")
            else -> r
        }

    // The end of a range selected from origin: at least one 15-minute slot, at most 24:00.
    fun clampEnd(origin: Int, minute: Int): Int = minute.coerceIn(origin + 15, 1_440)

    fun plans(
        day: String,
        tasks: List<Todo>,
        instances: List<Todo>,
        extras: List<JsonObject>,
        zone: TimeZone = TimeZone.getDefault()
    ): List<MobilePlanBlock> {
        // Instances come after tasks, so toMap keeps the instance when both share an id.
        val tasksById = (tasks + instances).mapNotNull { task -> task.id?.let { it to task } }.toMap()
        val result = mutableListOf<MobilePlanBlock>()
        // Local midnight at each end of the day; add() clips every block to this window.
        val dayStart = date(day, 0, zone)
        val dayEnd = date(day, 1_440, zone)
        // Reads the wall-clock time in zone, not in the device default.
        fun minuteOfDay(value: Long): Int {
            val calendar = Calendar.getInstance(zone).apply { timeInMillis = value }
            return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        }
        // Adds the part of [start, end) that falls inside the day, if any.
        fun add(task: Todo, key: String?, start: Long?, end: Long?) {
            if (start == null || end == null || end <= start || end <= dayStart || start >= dayEnd) {
                return
            }
            val displayStart = maxOf(dayStart, start)
            val displayEnd = minOf(dayEnd, end)
            // Keys are "t<id>:primary" for planned times, "t<id>:clock" for time text and
            // "t<id>:<record id>" for extra records. Only the clock case leaves record null.
            result += MobilePlanBlock(
                key = "t${task.id}:${key ?: "clock"}",
                todoId = task.id!!,
                title = MobileWorkspaceRules.recordingTitle(task, tasksById.values.toList()),
                start = displayStart,
                end = displayEnd,
                range = MobilePlanRange(
                    minuteOfDay(displayStart),
                    if (displayEnd == dayEnd) 1_440 else minuteOfDay(displayEnd)
                ),
                blockId = key,
                clipped = displayStart != start || displayEnd != end
            )
        }
        tasksById.values.asSequence()
            .filter(MobileWorkspaceRules::open)
            .forEach { task ->
                if (task.taskDate.isNullOrBlank()) return@forEach
                // The first matching branch wins, so each open dated task adds at most one block
                // in this loop.
                when {
                    task.isRecurring != true &&
                        task.plannedStartTime != null &&
                        task.plannedEndTime != null -> add(
                        task,
                        "primary",
                        MobileOverview.timestamp(task.plannedStartTime),
                        MobileOverview.timestamp(task.plannedEndTime)
                    )
                    // Span tasks get no block from this loop.
                    MobileTodoSpanRules.isSpan(task.scheduledTime) -> Unit
                    (task.isRecurring == true && instances.any { it.id == task.id }) ||
                        (task.isRecurring != true && task.taskDate?.take(10) == day) -> {
                        val parts = MobileWorkspaceRules.time(task).split('-')
                        val start = parts.firstOrNull().orEmpty().let(::minute)
                        // "24:00" as a start gives no block.
                        if (start != null && start < 1_440) {
                            // A failed date(), such as a time skipped by the local clock, becomes
                            // null, and add() then drops the block.
                            val startInstant = runCatching { date(day, start, zone) }.getOrNull()
                            val endMinute = parts.getOrNull(1)?.let(::minute)
                            // An end before the start runs into the next day; no end means 30 minutes.
                            val endInstant = runCatching {
                                // For example "22:00-01:00": 60 < 1320, so the end falls on the
                                // next day; add() later clips it at dayEnd.
                                endMinute?.let { date(if (it < start) MobileWorkspaceRules.addDays(day, 1) else day, it, zone) }
                                    ?: startInstant?.plus(30 * 60_000L)
                            }.getOrNull()
                            add(task, null, startInstant, endInstant)
                        }
                    }
                }
            }
        extras.forEach { record ->
            val task = tasksById[count(record, "todoId")] ?: return@forEach
            if (!MobileWorkspaceRules.open(task) || task.taskDate.isNullOrBlank() || task.isRecurring == true) {
                return@forEach
            }
            add(
                task,
                text(record, "id").takeIf(String::isNotBlank) ?: return@forEach,
                MobileOverview.timestamp(text(record, "startTime")),
                MobileOverview.timestamp(text(record, "endTime"))
            )
        }
        // Sorted by start and then by end, the order columns() and the list expect.
        return result.sortedWith(compareBy<MobilePlanBlock>({ it.start }, { it.end }))
    }

    /**
     * For source "all" any schedulable task passes and for "inbox" only undated ones; any other
     * source keeps tasks dated on day or already planned. Unplanned tasks sort first, then pinned
     * top-level tasks, then by sortOrder (missing counts as 0).
     */
    fun candidates(
        tasks: List<Todo>,
        day: String,
        blocks: List<MobilePlanBlock>,
        source: String,
        query: String
    ): List<Todo> {
        // Only clock blocks count as planned; blocks from planned times and extra records do not.
        val planned = blocks.filter { it.record == null }.map { it.todoId }.toSet()
        return tasks.asSequence()
            .filter(::canSchedule)
            .filter { task ->
                when (source) {
                    "all" -> true
                    "inbox" -> task.taskDate.isNullOrBlank()
                    else -> task.taskDate?.take(10) == day || task.id in planned
                }
            }
            .filter { query.isBlank() || MobileWorkspaceRules.recordingTitle(it, tasks).contains(query.trim(), true) }
            .sortedWith(
                compareBy<Todo> { it.id in planned }
                    .thenByDescending { it.isPinned == true && it.parentId == null }
                    .thenBy { it.sortOrder ?: 0 }
            )
            .toList()
    }

    /**
     * Lists either top-level tasks or subtasks, never both. It uses the same filters and order as
     * candidates(), and also counts a top-level task's children and whether one of them matched
     * the query.
     */
    fun candidateEntries(
        tasks: List<Todo>,
        day: String,
        blocks: List<MobilePlanBlock>,
        source: String,
        query: String,
        showSubtasks: Boolean = false
    ): List<MobilePlanCandidate> {
        val planned = blocks.filter { it.record == null }.map { it.todoId }.toSet()
        val taskById = tasks.mapNotNull { task -> task.id?.let { it to task } }.toMap()
        val subtasksByParent = tasks
            .filter { it.parentId != null }
            .groupBy { it.parentId!! }
        val normalized = query.trim().lowercase()
        // The inbox never lists subtasks.
        val includeSubtasks = showSubtasks && source != "inbox"
        return tasks.asSequence()
            .filter(::canSchedule)
            .mapNotNull { task ->
                val isSubtask = task.parentId != null
                if (includeSubtasks != isSubtask) return@mapNotNull null
                val children = if (isSubtask) {
                    emptyList()
                } else {
                    subtasksByParent[task.id].orEmpty().filter(::canSchedule)
                }
                // For "day", only children that occur on day count toward keeping or matching a
                // parent.
                val plannedChildren = if (source == "day") {
                    children.filter { occursOnDay(day, planned, it) }
                } else {
                    children
                }
                // In top-level mode a parent that is not on the day is still kept through its
                // children. For "day" that takes a child on day; for other sources other than
                // "inbox" and "all", any schedulable child is enough.
                when (source) {
                    "day" -> if (
                        !occursOnDay(day, planned, task) &&
                        !(!includeSubtasks && !isSubtask && plannedChildren.isNotEmpty())
                    ) return@mapNotNull null
                    "inbox" -> if (isSubtask || !task.taskDate.isNullOrBlank()) return@mapNotNull null
                    "all" -> Unit
                    else -> if (!occursOnDay(day, planned, task) && (includeSubtasks || isSubtask || plannedChildren.isEmpty())) {
                        return@mapNotNull null
                    }
                }
                // Blank for top-level tasks or when the parent is not among tasks.
                val parent = if (isSubtask) taskById[task.parentId]?.title?.trim().orEmpty() else ""
                val title = task.title
                // Matching ignores case, and an empty query matches everything.
                val fullMatch = normalized.isEmpty() ||
                    MobileWorkspaceRules.recordingTitle(task, tasks).lowercase().contains(normalized) ||
                    title.lowercase().contains(normalized)
                // A parent whose own title misses the query can still match through a subtask.
                val matchedSubtask = if (normalized.isNotEmpty() && !isSubtask && !fullMatch) {
                    plannedChildren.firstOrNull { it.title.lowercase().contains(normalized) }
                } else {
                    null
                }
                // Tasks kept only through a matching subtask report that subtask's title in
                // matchedSubtaskTitle.
                if (!fullMatch && matchedSubtask == null) return@mapNotNull null
                MobilePlanCandidate(
                    task = task,
                    displayTitle = if (isSubtask) title else MobileWorkspaceRules.recordingTitle(task, tasks),
                    isSubtask = isSubtask,
                    parentTitle = parent,
                    subtaskTotal = children.size,
                    matchedSubtaskTitle = matchedSubtask?.title.orEmpty()
                )
            }
            .sortedWith(
                compareBy<MobilePlanCandidate> { it.task.id in planned }
                    .thenByDescending { it.task.isPinned == true && it.task.parentId == null }
                    .thenBy { it.task.sortOrder ?: 0 }
            )
            .toList()
    }

    /**
     * True when the task's span covers day, or when it has a date that equals day or its id is
     * planned. A planned task without a date fails the second test.
     */
    private fun occursOnDay(day: String, planned: Set<Int>, task: Todo): Boolean =
        MobileTodoSpanRules.includesDate(task.scheduledTime, day) ||
            (!task.taskDate.isNullOrBlank() && (task.taskDate?.take(10) == day || task.id in planned))

    /**
     * Maps each block key to its column and its cluster's column count. Columns are assigned
     * greedily over blocks sorted by start.
     */
    fun columns(blocks: List<MobilePlanBlock>): Map<String, Pair<Int, Int>> {
        val result = mutableMapOf<String, Pair<Int, Int>>()
        val active = mutableListOf<Pair<MobilePlanBlock, Int>>()
        val ends = mutableListOf<Int>()
        // Every block of a finished overlap cluster gets its column and the cluster's column count.
        fun flush() {
            active.forEach { (block, column) ->
                result[block.key] = column to maxOf(1, ends.size)
            }
            active.clear()
            ends.clear()
        }
        blocks.sortedWith(compareBy<MobilePlanBlock>({ it.range.first }, { it.range.last })).forEach { block ->
            if (active.isNotEmpty() && block.range.first >= active.maxOf { it.first.range.last }) {
                flush()
            }
            // Reuse the first column that is free by the block's start, else open a new one.
            val column = ends.indexOfFirst { it <= block.range.first }.let { if (it < 0) ends.size else it }
            // Example: 540..600 gets column 0 and 570..630 gets column 1. Then 600..660 reuses
            // column 0 because 600 <= 600, and all three share a count of 2.
            if (column == ends.size) ends += block.range.last else ends[column] = block.range.last
            active += block to column
        }
        // Assigns columns to the last cluster, which no later block closes.
        flush()
        return result
    }
}
