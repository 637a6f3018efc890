/*
 * Foreground service of a running focus session: an ongoing notification with the session title,
 * updated with the elapsed time and phase (updateTime), plus completion notifications
 * (notifyCompletion). start/stop are called by the focus screens and the open-record store.
 */
package com.almevio.android.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.almevio.android.R

/**
 * The companion's instance field is how the static calls reach the running service. It is set in
 * onStartCommand and cleared in onDestroy, so updates sent while no service runs are dropped.
 */
class FocusTimerService : Service() {

    /**
     * This field is kept between starts, so a later start intent without a title reuses the last
     * one.
     */
    private var title: String = ""

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        title = intent?.getStringExtra(EXTRA_TITLE) ?: title
        createChannels()
        // The instance is published before startForeground, so updateTime calls made right after
        // start reach this service once the command runs.
        instance = this
        // The ongoing notification starts at "00:00" with no phase. From Android Q it is declared
        // as the data-sync foreground type; below Q no type is passed.
        ServiceCompat.startForeground(
            this, ONGOING_ID, build(title, "00:00", null),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else 0
        )
        // START_NOT_STICKY means the system does not recreate the service after it kills the
        // process. The focus screens must call start again.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // The instance is only cleared if it still points at this service, so a newer instance is
        // never wiped.
        if (instance === this) instance = null
        super.onDestroy()
    }

    private fun manager() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun createChannels() {
        // Notification channels exist only from Android O. Creating an existing channel again on
        // each start does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager().createNotificationChannel(NotificationChannel(ONGOING_CHANNEL, "专注计时", NotificationManager.IMPORTANCE_LOW))
            manager().createNotificationChannel(NotificationChannel(DONE_CHANNEL, "专注提醒", NotificationManager.IMPORTANCE_HIGH))
        }
    }

    /**
     * When the package has no launch intent this returns null, and tapping the notification then
     * opens nothing.
     */
    private fun openApp(): PendingIntent? = packageManager.getLaunchIntentForPackage(packageName)?.let {
        PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * The content text joins the phase and time with " · ". Example: state "休息" and time "05:00"
     * give "休息 · 05:00"; a null state shows just "05:00". A blank title shows "专注中".
     */
    private fun build(title: String, time: String, state: String?): Notification =
        NotificationCompat.Builder(this, ONGOING_CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_timarkin)
            .setContentTitle(title.ifBlank { "专注中" })
            .setContentText(listOfNotNull(state, time).joinToString(" · "))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(openApp())
            .build()

    /**
     * Posting under ONGOING_ID replaces the foreground notification in place. setOnlyAlertOnce
     * keeps these updates silent.
     */
    private fun update(time: String, state: String?) {
        manager().notify(ONGOING_ID, build(title, time, state))
    }

    /**
     * Completion uses the high-importance channel and the fixed DONE_ID, so a new completion
     * replaces an unread earlier one. Auto-cancel removes it when tapped.
     */
    private fun complete(title: String, body: String) {
        val n = NotificationCompat.Builder(this, DONE_CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_timarkin)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(openApp())
            .build()
        manager().notify(DONE_ID, n)
    }

    companion object {
        private const val ONGOING_CHANNEL = "focus_timer"
        private const val DONE_CHANNEL = "focus_timer_done"
        const val ONGOING_ID = 3101
        const val DONE_ID = 3102
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_RECORD_ID = "recordId"

        /**
         * This field is written by the service and read from whatever thread calls updateTime or
         * notifyCompletion.
         */
        @Volatile
        private var instance: FocusTimerService? = null

        /**
         * startForegroundService obliges the service to call startForeground soon after starting;
         * onStartCommand does so on every start.
         */
        fun start(context: Context, title: String, recordId: String? = null) {
            val intent = Intent(context, FocusTimerService::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_RECORD_ID, recordId)
            ContextCompat.startForegroundService(context, intent)
        }

        /**
         * Stopping the service removes its foreground notification and, through onDestroy, clears
         * the instance.
         */
        fun stop(context: Context) {
            context.stopService(Intent(context, FocusTimerService::class.java))
        }

        /**
         * This does nothing while no service is running.
         */
        fun updateTime(time: String, state: String?) {
            instance?.update(time, state)
        }

        /**
         * Like updateTime, this is dropped when no service is running.
         */
        fun notifyCompletion(title: String, body: String) {
            instance?.complete(title, body)
        }
    }
}
