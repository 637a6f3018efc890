package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.UpdateTodoRequest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal object MobileTodoEditorRules {
    /**
     * The field sheet's date or span, time plan, estimate and reminder as the fields one update
     * sends: a span goes out as its scheduledTime text without planned times; a blank start is today.
     */
    fun applyScheduleEdit(spanMode: Boolean, spanStart: String, spanEnd: String, plan: MobileScheduleDraft, estimated: String, remindAt: String?): MobileScheduleEdit {
        // A blank start falls back to MobileWorkspaceRules.today(), so both the span and the
        // planned times are built on a concrete day.
        val start = spanStart.ifBlank { MobileWorkspaceRules.today() }
        // In span mode a blank end collapses the span to one day, start to start, and the planned
        // start and end go out as null.
        if (spanMode) return MobileScheduleEdit(start, MobileTodoSpanRules.format(start, spanEnd.ifBlank { start }), null, null, estimate(estimated), remindAt)
        val payload = MobileScheduleRules.payload(plan, start)
        return MobileScheduleEdit(start, payload.scheduled, payload.start, payload.end, estimate(estimated), remindAt)
    }

    /**
     * Blank or whitespace-only text yields 0.0; other text must pass the format check and then
     * parse to a finite number no above 999.99, so "1000" throws either way.
     */
    fun estimate(raw: String): Double {
        val text = raw.trim()
        if (text.isEmpty()) return 0.0
        if (!Regex("").matches(text)) {
            throw IllegalArgumentException("预计时长需为 0～999.99 小时，最多两位小数")
        }
        return text.toDoubleOrNull()
            ?.takeIf { it.isFinite() && it <= 999.99 }
            ?: throw IllegalArgumentException("预计时长需为 0～999.99 小时，最多两位小数")
    }

    fun validDay(day: String): Boolean {
        // A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
        // strict parsing plus the round-trip equality rejects rolled-over days and unpadded
        // fields.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }
        return day.length == 10 && runCatching { format.parse(day)?.let { format.format(it) == day } ?: false }.getOrDefault(false)
    }

    /**
     * Does nothing for inactive rules; otherwise start must be a valid day and each weekday number
     * must fall in 1 through 7.
     */
    fun validate(active: Boolean, type: String, days: List<Int>, start: String, end: String) {
        if (!active) return
        if (!validDay(start)) throw IllegalArgumentException("重复待办需要有效开始日期")
        if (type !in listOf("weekly", "monthly", "quarterly", "") || days.any { it !in 1..7 }) {
            throw IllegalArgumentException("重复规则无效")
        }
        // The text comparison orders days correctly because both sides passed validDay and share
        // the zero-padded layout.
        if (end.isNotEmpty() && (!validDay(end) || end < start)) {
            throw IllegalArgumentException("截止日期不能早于开始日期")
        }
    }

    /**
     * Invalid input or a day before start never applies. Monthly needs the same day of month;
     * quarterly also needs the month count between them, years times 12 plus months, to be a
     * multiple of 3, so months 1 and 7 of one year give 6, a match. Other types are weekly.
     */
    fun applies(type: String, days: List<Int>, start: String, day: String): Boolean {
        if (!validDay(start) || !validDay(day) || day < start) return false
        val startParts = start.split(*charArrayOf()).map(String::toInt)
        val dayParts = day.split(*charArrayOf()).map(String::toInt)
        return when (type) {
            "monthly" -> startParts[2] == dayParts[2]
            "quarterly" -> startParts[2] == dayParts[2] && ((dayParts[0] - startParts[0]) * 12 + dayParts[1] - startParts[1]) % 3 == 0
            else -> run {
                val calendar = Calendar.getInstance().apply {
                    // day already passed validDay, so this parse yields a date.
                    time = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day)!!
                }
                // Monday = 1 … Sunday = 7
                val iso = when (val current = calendar.get(Calendar.DAY_OF_WEEK)) {
                    // Calendar counts Sunday as 1 through Saturday 7, so Sunday becomes 7 and the
                    // others shift down by one.
                    Calendar.SUNDAY -> 7
                    else -> current - 1
                }
                // An empty days list matches every weekday.
                days.isEmpty() || iso in days
            }
        }
    }

    /**
     * Only with preserveRecurrenceAnchor set and a non-blank template taskDate: the request's
     * schedule is read back into a draft and rebuilt on the template's first ten characters; null
     * planned times become empty strings.
     */
    fun reanchor(request: UpdateTodoRequest, template: Todo): UpdateTodoRequest {
        if (!request.preserveRecurrenceAnchor) return request
        val day = template.taskDate?.takeIf(String::isNotBlank)?.take(10) ?: return request
        val draft = MobileScheduleRules.read(request.plannedStartTime, request.plannedEndTime, request.scheduledTime, request.taskDate)
        val payload = MobileScheduleRules.payload(draft, day)
        return request.copy(
            scheduledTime = payload.scheduled,
            plannedStartTime = payload.start.orEmpty(),
            plannedEndTime = payload.end.orEmpty(),
            taskDate = day
        )
    }

    fun occurs(todo: Todo, day: String): Boolean {
        val anchor = todo.taskDate.orEmpty().take(10)
        if (todo.isRecurring != true) {
            if (todo.completedDates == null && todo.lastCompletedDate.isNullOrBlank()) return anchor == day
            if (anchor != day) {
                // An empty or null completedDates falls back to lastCompletedDate, and entries are
                // compared on their first ten characters.
                val completions = todo.completedDates.orEmpty().ifEmpty { listOfNotNull(todo.lastCompletedDate) }
                if (day !in completions.map { it.take(10) }) return false
            }
            return true
        }
        if (!todo.repeatEndDate.isNullOrBlank() && day > todo.repeatEndDate.take(10)) return false
        // Monthly and quarterly need an anchor day; weekly rules without one use the checked day
        // itself as start.
        if (anchor.isBlank() && todo.repeatType in listOf("monthly", "quarterly")) return false
        return MobileTodoEditorRules.applies(todo.repeatType ?: "weekly", todo.repeatDays.orEmpty(), anchor.ifBlank { day }, day)
    }

    /**
     * Each non-empty trimmed line becomes one subtask title, and require throws
     * IllegalArgumentException if any title exceeds 500 characters.
     */
    fun children(text: String): List<String> = text.lines()
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .also {
            require(it.all { title -> title.length <= 500 && title.replace(Regex(""), "").isNotBlank() }) {
                "每个子任务需有标题，且不超过 500 字"
            }
        }
}

/** What MobileTodoEditorRules.applyScheduleEdit gives the field sheet to send. */
internal data class MobileScheduleEdit(
    val date: String,
    val scheduledTime: String,
    val plannedStart: String?,
    val plannedEnd: String?,
    val estimatedTime: Double,
    val remindAt: String?,
)
