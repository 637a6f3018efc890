package com.almevio.android.utils

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.almevio.android.MainActivity
import com.almevio.android.R
import com.almevio.android.data.model.User
import com.almevio.android.ui.workspace.MobileTodoGentleReminderRules

class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // This runs on every broadcast, before the account check, which can return early without
        // posting anything.
        NotificationReminderManager.createNotificationChannel(context)

        // An id of 0 means the extra was missing. The same id serves as the notification id and,
        // when nonzero, as the PendingIntent request code.
        val reminderId = intent.getIntExtra("reminderId", 0)
        // An intent with no type is treated as "daily", so it can be rescheduled below.
        val reminderType = intent.getStringExtra("reminderType") ?: "daily"
        val title = intent.getStringExtra("title") ?: "替码提醒"
        val body = intent.getStringExtra("body") ?: ""

        // 待办/午后提醒：未登录或账号与创建提醒时的账号不一致时不展示
        if (reminderType == "todo" || reminderType == "afternoon") {
            val accountKey = intent.getStringExtra("accountKey") ?: ""
            val user: User? = TokenManager(context).getUser()
            val currentKey = MobileTodoGentleReminderRules.accountKey(user?.id)
            // An empty stored accountKey skips the comparison, so only a logged-in user is
            // required. For example, key "" with any signed-in user shows the notification.
            if (user == null || (accountKey.isNotEmpty() && accountKey != currentKey)) {
                return
            }
            // 午后提醒触发后标记当天已触发
            if (reminderType == "afternoon") {
                val todayKey = intent.getStringExtra("todayKey") ?: ""
                NotificationReminderManager.markAfternoonFired(context, currentKey, todayKey)
            }
        }

        val openTab = intent.getStringExtra("openTab")
        val launchIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (!openTab.isNullOrBlank()) {
                putExtra("openTab", openTab)
            }
        }
        // Each nonzero reminder id gets its own request code, so FLAG_UPDATE_CURRENT does not
        // overwrite another reminder's openTab extra. Every id-0 reminder shares the fallback code
        // 9001.
        val pendingIntent = PendingIntent.getActivity(
            context, reminderId.takeIf { it != 0 } ?: 9001, launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = NotificationCompat.Builder(context, "almevio_reminders")
            .setSmallIcon(R.drawable.ic_stat_timarkin)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()

        // Posting again with the same id replaces that reminder's earlier notification instead of
        // stacking a new one.
        notificationManager.notify(reminderId, notification)

        // Reschedule for next day if daily
        if (reminderType == "daily" && reminderId != 0) {
            // Check if still enabled
            if (NotificationReminderManager.isReminderEnabled(context, reminderId)) {
                NotificationReminderManager.rescheduleNextDay(context, reminderId)
            }
        }
    }
}
