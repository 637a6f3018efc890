/*
 * Daily reminders (route notification_settings): switched on at a chosen time they schedule an
 * alarm for ReminderReceiver, whose notification opens MainActivity on the 待办 tab; switched off
 * the alarm is cancelled. From MainActivity: 我的 → 偏好设置 → 通知提醒.
 */
package com.almevio.android.ui.settings

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.utils.NotificationReminderManager
import com.almevio.android.utils.ReminderReceiver
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class NotificationSettingsTest {
    @get:Rule(order = 0)
    val session = LoggedInRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun aDailyReminderAtAChosenTimeFiresAndOpensTheTodoTabAndSwitchingOffCancelsIt() {
        compose.openPreferencesRow(session, "通知提醒")
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // The morning todo reminder: its time (09:00) opens the picker; choose 07:30.
        compose.onNodeWithText("09:00").performScrollTo().performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(7, 30)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        compose.onNodeWithText("07:30").assertExists()
        assertNull(alarms.nextScheduledAlarm)
        // Its switch turns it on: one alarm at the next 07:30.
        toggleMorningTodo()
        val alarm = alarms.nextScheduledAlarm!!
        val fireAt = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(7 to 30, fireAt.get(Calendar.HOUR_OF_DAY) to fireAt.get(Calendar.MINUTE))
        // The alarm fires: the receiver posts the reminder, whose tap opens the app on 待办.
        val fired = shadowOf(alarm.operation).savedIntent
        ReminderReceiver().onReceive(context, fired)
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val posted = notifications.getNotification(NotificationReminderManager.REMINDER_MORNING_TODO)
        assertEquals("早晨待办提醒", shadowOf(posted).contentTitle)
        val launch = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        assertEquals("todo", launch.getStringExtra(NotificationReminderManager.EXTRA_OPEN_TAB))
        // It was rescheduled for tomorrow; switching it off cancels the alarm.
        toggleMorningTodo()
        assertNull(alarms.nextScheduledAlarm)
    }

    // The switches: 允许通知, 准时提醒, then the reminders, the morning todo one first.
    private fun toggleMorningTodo() {
        compose.onAllNodes(isToggleable())[2].performScrollTo().performClick()
        compose.waitForIdle()
    }
}
