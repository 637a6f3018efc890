package com.almevio.android.ui.workspace

import android.content.Context
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus
import com.almevio.android.ui.me.MobileOverview
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object MobileTodoGentleReminderRules {
    private const val PREF_NAME = "tm_todo_gentle_prefs"

    /**
     * Fixed 86,400,000 ms, so the day counts based on it measure elapsed time rather than calendar
     * days.
     */
    const val DAY_MILLIS: Long = 24L * 60L * 60L * 1000L

    data class StaleInboxItem(
        val todo: Todo,
        val staleAgeDays: Int
    )

    data class PlannedTodoAlarm(
        val requestCode: Int,
        val todoId: Int,
        val title: String,
        val triggerAtMillis: Long,
        val remindAtIso: String
    )

    data class ReconcilePlan(
        val toSchedule: List<PlannedTodoAlarm>,
        val toCancel: Set<Int>
    )

    /**
     * The numbers match the only values the stale-days preference accepts; 0 turns the stale
     * filter off.
     */
    val inboxStaleOptions = listOf(
        3 to "",
        7 to "",
        14 to "",
        0 to ""
    )

    enum class Preset(val id: String, val label: String) {
        THIRTY_MINUTES("", ""),
        TONIGHT("tonight", ""),
        TOMORROW_MORNING("tomorrow_morning", "")
    }

    /**
     * Null, zero and negative ids all share one guest key, so for example 5 gives "5" while 0 and
     * null give "guest".
     */
    fun accountKey(userId: Int?): String = userId?.takeIf { it > 0 }?.toString() ?: "guest"

    /**
     * Returns null for null or blank input. A non-null result from MobileOverview.timestamp wins;
     * otherwise each pattern is tried in order with strict parsing, and the first that parses
     * wins.
     */
    fun parseIsoMillis(raw: String?): Long? {
        val value = raw?.trim().orEmpty()
        if (value.isEmpty()) return null

        MobileOverview.timestamp(value)?.let { return it }

        val patterns = listOf(
            "",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd HH:mm"
        )

        for (pattern in patterns) {
            val formatter = SimpleDateFormat(pattern, Locale.US).apply {
                isLenient = false
                if (pattern.endsWith("")) timeZone = TimeZone.getTimeZone("UTC")
            }
            // A ParseException from one pattern is swallowed so the loop can go on to the next
            // pattern.
            val parsed = runCatching { formatter.parse(value)?.time }.getOrNull()
            if (parsed != null) return parsed
        }
        return null
    }

    fun toIsoString(millis: Long): String {
        val formatter = SimpleDateFormat("", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(Date(millis))
    }

    /**
     * Works in the default time zone but returns UTC text. For THIRTY_MINUTES, 10:12:45 becomes
     * 10:42:00. TONIGHT gives 20:00 today, or tomorrow once 20:00 has passed: at 21:15 it rolls to
     * the next day. TOMORROW_MORNING is always 09:00 on the next day.
     */
    fun computePresetIso(preset: Preset, nowMillis: Long = System.currentTimeMillis()): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = nowMillis
        val triggerMillis = when (preset) {
            Preset.THIRTY_MINUTES -> {
                cal.add(Calendar.MINUTE, 30)
                cal.set(Calendar.SECOND, 0)
                cal.set(Calendar.MILLISECOND, 0)
                cal.timeInMillis
            }
            Preset.TONIGHT -> {
                cal.set(Calendar.HOUR_OF_DAY, 20)
                cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0)
                cal.set(Calendar.MILLISECOND, 0)
                if (cal.timeInMillis <= nowMillis) {
                    cal.add(Calendar.DAY_OF_YEAR, 1)
                }
                cal.timeInMillis
            }
            Preset.TOMORROW_MORNING -> {
                cal.add(Calendar.DAY_OF_YEAR, 1)
                cal.set(Calendar.HOUR_OF_DAY, 9)
                cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0)
                cal.set(Calendar.MILLISECOND, 0)
                cal.timeInMillis
            }
        }
        return toIsoString(triggerMillis)
    }

    /**
     * Reads the date and time as local wall-clock time and returns it as UTC text, or null when
     * the input fails validation.
     */
    fun combineDateTimeIso(dateStr: String, timeStr: String): String? {
        val datePart = dateStr.trim()
        val timePart = timeStr.trim()
        if (!Regex("").matches(datePart)) return null
        if (!Regex("").matches(timePart)) return null
        val dateSegments = datePart.split(*charArrayOf()).map { it.toIntOrNull() ?: return null }
        val timeSegments = timePart.split(*charArrayOf()).map { it.toIntOrNull() ?: return null }
        // Hour and minute are range-checked here because set() on its own would not reject them
        // until the calendar is computed.
        if (timeSegments[0] !in 0..23 || timeSegments[1] !in 0..59) return null
        val cal = Calendar.getInstance()
        // With lenient mode off, an impossible date such as February 30 throws when timeInMillis
        // is read, and runCatching below turns that into null.
        cal.isLenient = false
        cal.set(Calendar.YEAR, dateSegments[0])
        // Calendar months start at zero, so a 3 in the input means March.
        cal.set(Calendar.MONTH, dateSegments[1] - 1)
        cal.set(Calendar.DAY_OF_MONTH, dateSegments[2])
        cal.set(Calendar.HOUR_OF_DAY, timeSegments[0])
        cal.set(Calendar.MINUTE, timeSegments[1])
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return runCatching { toIsoString(cal.timeInMillis) }.getOrNull()
    }

    /**
     * Inverse of combineDateTimeIso: the parsed instant is split into local date and time fields.
     * Unparsable input gives the fallback pair.
     */
    fun splitDateTime(iso: String?): Pair<String, String> {
        val millis = parseIsoMillis(iso)
            ?: return "" to ""
        val cal = Calendar.getInstance()
        cal.timeInMillis = millis
        val datePart = String.format(
            Locale.US,
            "",
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.DAY_OF_MONTH)
        )
        val timePart = String.format(
            Locale.US,
            "",
            cal.get(Calendar.HOUR_OF_DAY),
            cal.get(Calendar.MINUTE)
        )
        return datePart to timePart
    }

    /**
     * Picks a label by comparing local yyyy-MM-dd keys. A reminder on the same day as now uses the
     * today form, the next day uses the tomorrow form, and any other day shows month/day with the
     * time.
     */
    fun formatRemindDisplay(iso: String?, nowMillis: Long = System.currentTimeMillis()): String {
        val millis = parseIsoMillis(iso) ?: return ""
        val cal = Calendar.getInstance()
        cal.timeInMillis = millis
        val now = Calendar.getInstance()
        now.timeInMillis = nowMillis
        val time = String.format(
            Locale.US,
            "",
            cal.get(Calendar.HOUR_OF_DAY),
            cal.get(Calendar.MINUTE)
        )
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val todayKey = dateFormat.format(now.time)
        val tomorrowCal = Calendar.getInstance()
        tomorrowCal.timeInMillis = nowMillis
        // Tomorrow is found by adding one calendar day to now, which keeps the key correct across
        // month and year ends.
        tomorrowCal.add(Calendar.DAY_OF_YEAR, 1)
        val tomorrowKey = dateFormat.format(tomorrowCal.time)
        val dayKey = dateFormat.format(cal.time)
        return when (dayKey) {
            todayKey -> "" + time
            tomorrowKey -> "" + time
            else -> String.format(
                Locale.US,
                "",
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH),
                time
            )
        }
    }

    /**
     * Reminders strictly in the past get the fallback text; one due exactly at nowMillis is still
     * shown.
     */
    fun formatUpcomingRemindBadge(iso: String?, nowMillis: Long = System.currentTimeMillis()): String {
        val millis = parseIsoMillis(iso) ?: return ""
        if (millis < nowMillis) return ""
        return formatRemindDisplay(iso, nowMillis)
    }

    /**
     * A missing key or a stored value outside 0, 3, 7 and 14 both give 7.
     */
    fun readInboxStaleDays(context: Context, userId: Int?): Int {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val key = "inbox_stale_days:${accountKey(userId)}"
        if (!prefs.contains(key)) return 7
        val stored = prefs.getInt(key, 7)
        return if (listOf(0, 3, 7, 14).any { it == stored }) stored else 7
    }

    /**
     * Values that are not allowed are stored as 7, so reads and writes agree on the same set of
     * values.
     */
    fun writeInboxStaleDays(context: Context, userId: Int?, days: Int) {
        val value = if (listOf(0, 3, 7, 14).any { it == days }) days else 7
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putInt("inbox_stale_days:${accountKey(userId)}", value)
            .apply()
    }

    /**
     * If no value has been saved for the account, the check counts as enabled.
     */
    fun readAfternoonCheckEnabled(context: Context, userId: Int?): Boolean {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getBoolean("afternoon_check_enabled:${accountKey(userId)}", true)
    }

    fun writeAfternoonCheckEnabled(context: Context, userId: Int?, enabled: Boolean) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("afternoon_check_enabled:${accountKey(userId)}", enabled)
            .apply()
    }

    fun filterStaleInboxTodos(
        todos: List<Todo>,
        staleDays: Int,
        nowMillis: Long = System.currentTimeMillis()
    ): List<StaleInboxItem> {
        if (staleDays <= 0) return emptyList()
        val thresholdMillis = staleDays.toLong() * DAY_MILLIS
        return todos.mapNotNull { todo ->
            if (todo.parentId != null) return@mapNotNull null
            if (!todo.taskDate.isNullOrBlank()) return@mapNotNull null
            if (todo.safeStatus == TodoStatus.COMPLETED || todo.safeStatus == TodoStatus.CANCELLED) {
                return@mapNotNull null
            }
            val snoozeUntil = parseIsoMillis(todo.inboxSnoozedUntil)
            if (snoozeUntil != null && snoozeUntil > nowMillis) return@mapNotNull null
            val referenceAt = parseIsoMillis(todo.updatedAt) ?: parseIsoMillis(todo.createdAt)
                ?: return@mapNotNull null
            val stalenessMillis = nowMillis - referenceAt
            if (stalenessMillis < thresholdMillis) return@mapNotNull null
            StaleInboxItem(
                todo = todo,
                staleAgeDays = maxOf(1, (stalenessMillis / DAY_MILLIS).toInt())
            )
        }.sortedByDescending { it.staleAgeDays }
    }

    /**
     * Zero or negative days are raised to one, so a snooze always lasts at least 24 hours.
     */
    fun computeInboxSnoozeUntilIso(days: Int, nowMillis: Long = System.currentTimeMillis()): String {
        val untilMillis = nowMillis + maxOf(1, days).toLong() * DAY_MILLIS
        return toIsoString(untilMillis)
    }

    fun filterUnscheduledIncompleteTodos(todos: List<Todo>): List<Todo> {
        return todos.filter { todo ->
            (todo.safeStatus == TodoStatus.PENDING || todo.safeStatus == TodoStatus.IN_PROGRESS) &&
                todo.plannedStartTime.isNullOrBlank() &&
                todo.scheduledTime.isNullOrBlank()
        }
    }

    /**
     * Clearing the sign bit makes the hash non-negative, so the modulo gives 0..799998 and the
     * code falls in 200000..999998.
     */
    fun deterministicTodoRequestCode(accountKey: String, todoId: Int): Int {
        val hash = "todo_remind:$accountKey:$todoId".hashCode() and Integer.MAX_VALUE
        return 200000 + (hash % 799999)
    }

    fun deterministicAfternoonRequestCode(accountKey: String): Int {
        val hash = "todo_afternoon:$accountKey".hashCode() and Integer.MAX_VALUE
        return 110000 + (hash % 89999)
    }

    fun computeReconcilePlan(
        accountKey: String,
        todos: List<Todo>,
        trackedRequestCodes: Set<Int>,
        nowMillis: Long = System.currentTimeMillis()
    ): ReconcilePlan {
        val scheduled = todos.mapNotNull { todo ->
            val todoId = todo.id ?: return@mapNotNull null
            if (todoId <= 0) return@mapNotNull null
            if (todo.safeStatus == TodoStatus.COMPLETED || todo.safeStatus == TodoStatus.CANCELLED) {
                return@mapNotNull null
            }
            val remindAt = todo.remindAt?.trim().orEmpty()
            if (remindAt.isEmpty()) return@mapNotNull null
            val triggerAt = parseIsoMillis(remindAt) ?: return@mapNotNull null
            // A reminder at or before now is dropped, so if it was tracked it ends up in the
            // cancel set.
            if (triggerAt <= nowMillis) return@mapNotNull null
            val requestCode = deterministicTodoRequestCode(accountKey, todoId)
            PlannedTodoAlarm(
                requestCode = requestCode,
                todoId = todoId,
                title = todo.title.trim().ifEmpty { "" },
                triggerAtMillis = triggerAt,
                remindAtIso = remindAt
            )
        }.distinctBy { it.requestCode }
        val desiredCodes = scheduled.map { it.requestCode }.toSet()
        val cancel = trackedRequestCodes - desiredCodes
        return ReconcilePlan(
            toSchedule = scheduled,
            toCancel = cancel
        )
    }

    /**
     * Returns 14:30 local time today, or null when the check already fired for todayKey or 14:30
     * has already passed. The caller supplies todayKey and lastFiredDay in a matching format.
     */
    fun todayAfternoonTriggerMillis(
        todayKey: String,
        lastFiredDay: String?,
        nowMillis: Long = System.currentTimeMillis()
    ): Long? {
        if (lastFiredDay == todayKey) return null
        val cal = Calendar.getInstance()
        cal.timeInMillis = nowMillis
        cal.set(Calendar.HOUR_OF_DAY, 14)
        cal.set(Calendar.MINUTE, 30)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        val trigger = cal.timeInMillis
        return if (trigger > nowMillis) trigger else null
    }
}
