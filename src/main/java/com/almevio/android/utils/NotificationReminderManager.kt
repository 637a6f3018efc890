package com.almevio.android.utils

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.almevio.android.data.model.Todo
import com.almevio.android.ui.workspace.MobileTodoGentleReminderRules
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 每日提醒管理器
 * 用户可单独开关每个提醒，并自定义提醒时刻
 */
object NotificationReminderManager {

    const val CHANNEL_ID = "almevio_reminders"
    const val CHANNEL_NAME = "每日提醒"

    /**
     * Each id is used three ways: as the key into the schedule, title and body maps, as the
     * PendingIntent request code, and as the notification id that cancelReminder clears.
     */
    const val REMINDER_NOON_RECORD = 1001
    const val REMINDER_EVENING_RECORD = 1002
    const val REMINDER_NIGHT_RECORD = 1003
    const val REMINDER_MORNING_TODO = 1004
    const val REMINDER_NIGHT_TODO = 1005
    const val REMINDER_DIARY_REVIEW = 1006

    // 提醒设置所用的 SharedPreferences 文件名
    private const val PREFS_NAME = "notification_settings"

    // 提醒时刻（时 to 分）- 默认值
    private val REMINDER_SCHEDULE = mapOf(
        1001 to (11 to 30),  // 11:30 noon-record
        1002 to (17 to 0),   // 17:00 evening-record
        1003 to (21 to 0),   // 21:00 night-record
        1004 to (9 to 0),    // 09:00 morning-todo
        1005 to (22 to 0),   // 22:00 night-todo
        1006 to (21 to 30)   // 21:30 diary-review
    )

    // 通知标题
    val REMINDER_TITLES = mapOf(
        1001 to "午间记录提醒",
        1002 to "傍晚记录提醒",
        1003 to "夜间记录提醒",
        1004 to "早晨待办提醒",
        1005 to "夜间待办提醒",
        1006 to "复盘日记提醒"
    )

    // 副标题/摘要
    val REMINDER_SUBTITLES = mapOf(
        1001 to "11:30 · 记录上午的时光",
        1002 to "17:00 · 记录下午的时光",
        1003 to "21:00 · 记录今日的时光",
        1004 to "09:00 · 查看今日待办",
        1005 to "22:00 · 整理待办任务",
        1006 to "21:30 · 写下今日复盘"
    )

    // 通知内容
    private val REMINDER_BODY = mapOf(
        1001 to "别忘了记录上午的时光 ☀️",
        1002 to "下午过得充实吗？记录一下吧 🌤️",
        1003 to "今天有什么值得记录的时刻？🌙",
        1004 to "今日待办已准备好，开启高效一天！📋",
        1005 to "检查一下今天的待办完成情况 ✅",
        1006 to "花几分钟写下今天的复盘吧 📝"
    )

    // ─── 通道创建 ───

    fun createNotificationChannel(context: Context) {
        // Notification channels exist only on API 26 and above, so older devices skip this and
        // need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "替码每日提醒通知"
            }
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    // ─── 开关管理 ───

    fun isReminderEnabled(context: Context, reminderId: Int): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Defaults to false, so every daily reminder stays off until the user turns it on.
        return prefs.getBoolean("reminder_$reminderId", false)
    }

    fun setReminderEnabled(context: Context, reminderId: Int, enabled: Boolean) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // apply() updates the in-memory preferences at once, so the schedule or cancel call below
        // already sees the new switch value.
        prefs.edit().putBoolean("reminder_$reminderId", enabled).apply()

        if (enabled) {
            scheduleReminder(context, reminderId)
        } else {
            cancelReminder(context, reminderId)
        }
    }

    // ─── 时刻管理 ───

    fun getReminderHour(context: Context, reminderId: Int): Int {
        // An id missing from REMINDER_SCHEDULE falls back to 09:00. A stored custom hour always
        // wins over the default.
        val defaultHour = REMINDER_SCHEDULE[reminderId]?.first ?: 9
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getInt("reminder_hour_$reminderId", defaultHour)
    }

    fun getReminderMinute(context: Context, reminderId: Int): Int {
        val defaultMinute = REMINDER_SCHEDULE[reminderId]?.second ?: 0
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getInt("reminder_min_$reminderId", defaultMinute)
    }

    fun setReminderTime(context: Context, reminderId: Int, hour: Int, minute: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The time is saved even while the reminder is off, and the next enable uses it. When the
        // reminder is on, rescheduling reuses the same request code, which replaces the pending
        // alarm instead of adding a second one.
        prefs.edit()
            .putInt("reminder_hour_$reminderId", hour)
            .putInt("reminder_min_$reminderId", minute)
            .apply()
        if (isReminderEnabled(context, reminderId)) {
            scheduleReminder(context, reminderId)
        }
    }

    // ─── 提醒调度 ───

    private fun scheduleReminder(context: Context, reminderId: Int) {
        scheduleNextOccurrence(context, reminderId, fromNextDay = false)
    }

    /** 从明天起排下一次提醒 */
    fun rescheduleNextDay(context: Context, reminderId: Int) {
        // Always moves one day past today's slot. For example, for 21:00 at 20:59 it still gives
        // tomorrow 21:00.
        scheduleNextOccurrence(context, reminderId, fromNextDay = true)
    }

    private fun scheduleNextOccurrence(
        context: Context,
        reminderId: Int,
        fromNextDay: Boolean,
    ) {
        val hour = getReminderHour(context, reminderId)
        val minute = getReminderMinute(context, reminderId)

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The intent carries the title and body. Ids without an entry get a generic title and an
        // empty body.
        val intent = Intent(context, ReminderReceiver::class.java).apply {
            putExtra("reminderId", reminderId)
            putExtra("title", REMINDER_TITLES[reminderId] ?: "替码提醒")
            putExtra("body", REMINDER_BODY[reminderId] ?: "")
            // The todo reminders open the app on the 待办 tab, as the todo reminders below do.
            if (reminderId == REMINDER_MORNING_TODO || reminderId == REMINDER_NIGHT_TODO) putExtra(EXTRA_OPEN_TAB, "todo")
        }
        // Using reminderId as the request code gives each reminder its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras when the same id is scheduled again.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            reminderId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // A time equal to now also counts as past. For example, at 21:10 reminder 1003 (21:00)
            // moves to tomorrow 21:00, while at 08:00 reminder 1004 (09:00) stays today.
            if (fromNextDay || timeInMillis <= System.currentTimeMillis()) {
                add(Calendar.DAY_OF_YEAR, 1)
            }
        }
        val whenMillis = calendar.timeInMillis
        scheduleAtExactOrFallback(alarmManager, whenMillis, pendingIntent)
    }

    /** 优先精确 alarm，权限不足用 [AlarmManager.setAndAllowWhileIdle] 兜底 */
    private fun scheduleAtExactOrFallback(
        alarmManager: AlarmManager,
        triggerAtMillis: Long,
        pendingIntent: PendingIntent,
    ) {
        // Below API 31 exact alarms need no runtime check, so canExact is true there.
        val canExact =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()
        // If the exact call throws SecurityException, control falls through to the final inexact
        // call below.
        if (canExact) {
            try {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMillis,
                    pendingIntent,
                )
                return
            } catch (_: SecurityException) {
                // fall through
            }
        } else {
            try {
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMillis,
                    pendingIntent,
                )
                return
            } catch (_: SecurityException) {
                // fall through
            }
        }
        // Reached only after a SecurityException above. Any exception thrown here goes to the
        // caller.
        alarmManager.setAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            triggerAtMillis,
            pendingIntent,
        )
    }

    private fun cancelReminder(context: Context, reminderId: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The intent has no extras, but PendingIntent lookup ignores extras, so the same receiver
        // and request code find the alarm set by scheduling.
        val intent = Intent(context, ReminderReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            reminderId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.cancel(pendingIntent)
        // Cancels the PendingIntent token itself as well as the alarm that used it.
        pendingIntent.cancel()

        // 同时取消已显示的通知
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // Clears any notification already posted under the same id.
        manager?.cancel(reminderId)
    }

    // ========== 待办提醒 ==========

    const val TYPE_DAILY = "daily"
    const val TYPE_AFTERNOON = "afternoon"
    const val TYPE_TODO = "todo"

    const val EXTRA_TYPE = "reminderType"
    const val EXTRA_TODO_ID = "todoId"
    const val EXTRA_TODAY_KEY = "todayKey"
    const val EXTRA_ACCOUNT_KEY = "accountKey"
    const val EXTRA_OPEN_TAB = "openTab"

    /**
     * Request codes are stored as strings, because SharedPreferences has only a string set type.
     */
    private const val TRACKED_TODO_CODES_KEY = "tracked_todo_request_codes"
    private const val TRACKED_AFTERNOON_CODE_KEY = "tracked_afternoon_request_code"
    private const val TRACKED_TODO_ACCOUNT_KEY = "tracked_todo_account"
    private const val AFTERNOON_FIRED_DAY_PREFIX = "afternoon_fired_day:"

    /** 通知点击后要打开的 tab。 */
    val pendingOpenTab = MutableStateFlow<String?>(null)

    /**
     * A null or blank tab is ignored, so it never clears a pending request. Only consumeOpenTab
     * resets the value to null.
     */
    fun requestOpenTab(tab: String?) {
        if (tab.isNullOrBlank()) return
        pendingOpenTab.value = tab
    }

    fun consumeOpenTab() {
        pendingOpenTab.value = null
    }

    /**
     * 重排本账号的待办提醒。
     * 账号变化时先取消上一账号（记录在 SharedPreferences 中）的所有旧待办提醒，避免切号残留。
     */
    fun reconcileTodoReminders(
        context: Context,
        userId: Int?,
        todos: List<Todo>,
        nowMillis: Long = System.currentTimeMillis(),
    ) {
        // Runs on every reconcile so the channel exists before any alarm can fire.
        createNotificationChannel(context)
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val accountKey = MobileTodoGentleReminderRules.accountKey(userId)
        val previousAccount = prefs.getString(TRACKED_TODO_ACCOUNT_KEY, null)
        val previousCodes =
            (prefs.getStringSet(TRACKED_TODO_CODES_KEY, emptySet()) ?: emptySet())
                .mapNotNull { it.toIntOrNull() }
                .toSet()

        // On an account switch, all codes recorded for the old account are cancelled, including
        // its afternoon code. On the first run previousAccount is null and nothing is cancelled
        // here.
        if (previousAccount != null && previousAccount != accountKey) {
            previousCodes.forEach { cancelReminder(context, it) }
            // 0 is the "none recorded" default, so only positive codes are cancelled.
            val prevAfternoon = prefs.getInt(TRACKED_AFTERNOON_CODE_KEY, 0)
            if (prevAfternoon > 0) cancelReminder(context, prevAfternoon)
        }

        val sameAccount = previousAccount == accountKey
        // After a switch the old codes are already cancelled, so the plan gets an empty set and
        // does not try to cancel them again.
        val effectivePrev = if (sameAccount) previousCodes else emptySet()
        val plan = MobileTodoGentleReminderRules.computeReconcilePlan(
            accountKey,
            todos,
            effectivePrev,
            nowMillis,
        )

        plan.toCancel.forEach { cancelReminder(context, it) }

        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val newCodes = mutableSetOf<String>()
        // Each planned item gets its own PendingIntent keyed by its requestCode. Rescheduling an
        // existing code overwrites its alarm and refreshes the body text.
        plan.toSchedule.forEach { s ->
            val intent = Intent(context, ReminderReceiver::class.java).apply {
                putExtra("reminderId", s.requestCode)
                putExtra(EXTRA_TYPE, TYPE_TODO)
                putExtra(EXTRA_TODO_ID, s.todoId)
                putExtra(EXTRA_ACCOUNT_KEY, accountKey)
                putExtra("title", "🔔 待办提醒")
                putExtra("body", s.title)
                putExtra(EXTRA_OPEN_TAB, "todo")
            }
            val pi = PendingIntent.getBroadcast(
                context,
                s.requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            scheduleAtExactOrFallback(am, s.triggerAtMillis, pi)
            newCodes.add(s.requestCode.toString())
        }

        // The stored set becomes exactly the codes scheduled in this pass. It is tagged with the
        // account key so the next call can detect a switch.
        prefs.edit()
            .putString(TRACKED_TODO_ACCOUNT_KEY, accountKey)
            .putStringSet(TRACKED_TODO_CODES_KEY, newCodes)
            .apply()
    }

    /** 取消单条待办的提醒，并从记录的 request code 中移除。 */
    fun cancelTodoReminder(context: Context, userId: Int?, todoId: Int) {
        if (todoId <= 0) return
        val accountKey = MobileTodoGentleReminderRules.accountKey(userId)
        val code = MobileTodoGentleReminderRules.deterministicTodoRequestCode(accountKey, todoId)
        cancelReminder(context, code)
        // 同步本地 tracked set
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // toMutableSet copies the stored set, because the set returned by getStringSet should not
        // be edited in place.
        val tracked =
            (prefs.getStringSet(TRACKED_TODO_CODES_KEY, emptySet()) ?: emptySet()).toMutableSet()
        tracked.remove(code.toString())
        prefs.edit().putStringSet(TRACKED_TODO_CODES_KEY, tracked).apply()
    }

    /**
     * 下午轻提醒：
     * - 仅当开关开启且今日仍有未完成、未排时段的待办时调度，否则取消
     * - 文案：“今天还有 N 件未排时段的待办（如「X」），花 1 分钟挑一件开始吧”
     */
    fun reconcileAfternoonReminder(
        context: Context,
        userId: Int?,
        todayKey: String,
        todayTodos: List<Todo>,
        nowMillis: Long = System.currentTimeMillis(),
    ) {
        createNotificationChannel(context)
        val accountKey = MobileTodoGentleReminderRules.accountKey(userId)
        val code = MobileTodoGentleReminderRules.deterministicAfternoonRequestCode(accountKey)
        val enabled = MobileTodoGentleReminderRules.readAfternoonCheckEnabled(context, userId)
        val undated = MobileTodoGentleReminderRules.filterUnscheduledIncompleteTodos(todayTodos)
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val firedKey = AFTERNOON_FIRED_DAY_PREFIX + accountKey
        val lastFiredDay = prefs.getString(firedKey, null)
        val triggerAt = if (enabled && undated.isNotEmpty()) {
            MobileTodoGentleReminderRules.todayAfternoonTriggerMillis(
                todayKey = todayKey,
                lastFiredDay = lastFiredDay,
                nowMillis = nowMillis,
            )
        } else null

        if (triggerAt == null) {
            cancelReminder(context, code)
            return
        }

        val sample = undated.firstOrNull()?.title?.trim()?.take(18).orEmpty()
        val body = if (sample.isNotEmpty()) {
            "今天还有 ${undated.size} 件未排时段的待办（如「$sample」），花 1 分钟挑一件开始吧"
        } else {
            "今天还有 ${undated.size} 件未排时段的待办，花 1 分钟挑一件开始吧"
        }

        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, ReminderReceiver::class.java).apply {
            putExtra("reminderId", code)
            putExtra(EXTRA_TYPE, TYPE_AFTERNOON)
            putExtra(EXTRA_ACCOUNT_KEY, accountKey)
            putExtra(EXTRA_TODAY_KEY, todayKey)
            putExtra("title", "🪶 下午轻提醒")
            putExtra("body", body)
            putExtra(EXTRA_OPEN_TAB, "todo")
        }
        val pi = PendingIntent.getBroadcast(
            context,
            code,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        scheduleAtExactOrFallback(am, triggerAt, pi)
        // The code is recorded so an account switch or cancelAllTodoAndAfternoonReminders can
        // cancel it later.
        prefs.edit().putInt(TRACKED_AFTERNOON_CODE_KEY, code).apply()
    }

    /**
     * Cancels only the code derived from the given account. The tracked afternoon code and the
     * fired-day entry are left as they are.
     */
    fun cancelAfternoonReminder(context: Context, userId: Int?) {
        val accountKey = MobileTodoGentleReminderRules.accountKey(userId)
        cancelReminder(
            context,
            MobileTodoGentleReminderRules.deterministicAfternoonRequestCode(accountKey),
        )
    }

    /** 记录下午提醒已触发的日期，避免同日重复。 */
    fun markAfternoonFired(context: Context, accountKey: String, todayKey: String) {
        // A blank day key is ignored. The day is stored per account key and read back as
        // lastFiredDay in reconcileAfternoonReminder.
        if (todayKey.isBlank()) return
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(AFTERNOON_FIRED_DAY_PREFIX + accountKey, todayKey)
            .apply()
    }

    /** 取消本设备上记录的全部待办 + 下午轻提醒 request code，并清空记录。 */
    fun cancelAllTodoAndAfternoonReminders(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val todoCodes =
            (prefs.getStringSet(TRACKED_TODO_CODES_KEY, emptySet()) ?: emptySet())
                .mapNotNull { it.toIntOrNull() }
        // Codes that do not parse as integers are skipped.
        todoCodes.forEach { cancelReminder(context, it) }
        val afternoon = prefs.getInt(TRACKED_AFTERNOON_CODE_KEY, 0)
        if (afternoon > 0) cancelReminder(context, afternoon)
        // Only tracking entries are removed. Daily reminder switches, custom times and fired-day
        // records stay.
        prefs.edit()
            .remove(TRACKED_TODO_CODES_KEY)
            .remove(TRACKED_TODO_ACCOUNT_KEY)
            .remove(TRACKED_AFTERNOON_CODE_KEY)
            .apply()
    }
}
