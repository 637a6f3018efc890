package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// --- Todo List Models ---

data class Todo(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("userId") val userId: Int? = null,
    @SerializedName("title") val title: String = "",
    @SerializedName("tag") val tag: String? = null,
    @SerializedName("tags") val tags: List<String>? = null,
    @SerializedName("estimatedTime") val estimatedTime: Double? = null,
    @SerializedName("actualTime") val actualTime: Double? = null,
    @SerializedName("status") val status: TodoStatus? = null,
    @SerializedName("progress") val progress: Int? = null,
    @SerializedName("priority") val priority: Int? = null,
    @SerializedName("isImportant") val isImportant: Boolean? = null,
    @SerializedName("categoryId") val categoryId: Int? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("noteColor") val noteColor: String? = null,
    @SerializedName("scheduledTime") val scheduledTime: String? = null,
    @SerializedName("plannedStartTime") val plannedStartTime: String? = null,
    @SerializedName("plannedEndTime") val plannedEndTime: String? = null,
    @SerializedName("completedAt") val completedAt: String? = null,
    @SerializedName("efficiencyText") val efficiencyText: String? = null,
    @SerializedName("efficiencyClass") val efficiencyClass: String? = null,
    @SerializedName("taskDate") val taskDate: String? = null,
    @SerializedName("createdAt") val createdAt: String? = null,
    @SerializedName("updatedAt") val updatedAt: String? = null,
    @SerializedName("parentId") val parentId: Int? = null,
    @SerializedName("children") val children: List<Todo>? = null,
    @SerializedName("isRecurring") val isRecurring: Boolean? = null,
    @SerializedName("repeatDays") val repeatDays: List<Int>? = null,
    @SerializedName("repeatEndDate") val repeatEndDate: String? = null,
    @SerializedName("lastCompletedDate") val lastCompletedDate: String? = null,
    @SerializedName("_isRecurringInstance") val isRecurringInstance: Boolean? = null,
    @SerializedName("repeatType") val repeatType: String? = null,
    @SerializedName("completedDates") val completedDates: List<String>? = null,
    @SerializedName("isPinned") val isPinned: Boolean? = null,
    @SerializedName("sortOrder") val sortOrder: Double? = null,
    @SerializedName("remindAt") val remindAt: String? = null,
    @SerializedName("inboxSnoozedUntil") val inboxSnoozedUntil: String? = null,
    @SerializedName("isRecurringTemplate") val isRecurringTemplate: Boolean? = null
) {
    // A null status reads as PENDING, so callers never have to handle a missing status.
    val safeStatus: TodoStatus get() = status ?: TodoStatus.PENDING
    // Only the first list entry is checked. For example, tags ["", "work"] with a null tag gives
    // null, while recordingTags gives ["work"].
    val effectiveTag: String? get() = tags?.firstOrNull()?.takeIf { it.isNotBlank() } ?: tag?.takeIf { it.isNotBlank() }
    // The tags a record of this todo is filed under: the non-blank entries of tags, else tag.
    val recordingTags: List<String>
        get() = tags?.filter { it.isNotBlank() }?.takeIf { it.isNotEmpty() } ?: listOfNotNull(tag?.takeIf { it.isNotBlank() })
    val subtasks: List<Todo>? get() = children
    val safeTaskDate: String get() = taskDate ?: formatToday()

    // Formats the current date in the device's default time zone. A new formatter is built on each
    // call, so no formatter instance is shared between threads.
    private fun formatToday(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(Date())
    }

    // Priorities 1 to 5 map to fixed labels. Null or any other number gives null, so callers can
    // hide the label.
    val priorityDisplayText: String?
        get() = when (priority) {
            1 -> "\u26a0\ufe0f 最高"
            2 -> "\uD83D\uDD34 高"
            3 -> "\uD83D\uDFE1 中"
            4 -> "\uD83D\uDFE2 低"
            5 -> "\u26aa\ufe0f 最低"
            else -> null
        }

    // A null progress prints as "0%". Values outside 0 to 100 are printed unchanged.
    val progressText: String get() = "${progress ?: 0}%"

    val estimatedTimeText: String
        get() {
            val t = estimatedTime ?: return ""
            // Values below one hour are shown as whole minutes: 0.25 becomes "15" and 0.999 rounds
            // to "60". Larger values keep one decimal place in the default locale, so 2.0 becomes
            // "2.0". A missing estimate gives an empty string.
            return if (t < 1) "${ t.times(60).let { "%.0f".format(it) } }分钟"
            else "${"%.1f".format(t)}小时"
        }

    val actualTimeText: String
        get() {
            val t = actualTime ?: return ""
            // Uses the same rules as estimatedTimeText, applied to actualTime.
            return if (t < 1) "${ t.times(60).let { "%.0f".format(it) } }分钟"
            else "${"%.1f".format(t)}小时"
        }
}
