/*
 * Calendar sync (route calendar_sync) against the stand-in backend and a stand-in calendar
 * provider: the permission grant lists the device calendars; chosen calendars and range are
 * imported as records (the result card, skipping what was imported, reset); records are written
 * to the calendar as events; pending calendar changes are retried. From MainActivity: 我的 →
 * 偏好设置 → 系统日历同步. (The screen's own text is kept as stored, garbled.)
 */
package com.almevio.android.ui.settings

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.data.manager.CalendarMirrorSession
import com.almevio.android.data.manager.CalendarReverseSync
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.MainActivity
import com.almevio.android.utils.TokenManager
import com.almevio.stub.CalendarProviderStandIn
import java.time.Instant
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Tests calendar sync in both directions against a calendar provider that installCalendarProvider
 * installs before each test. The session rule signs in before MainActivity launches. Each test
 * reaches the screen through openPreferencesRow and drives it by clicking texts, some of them
 * matched exactly as the screen holds them. Imports are checked in the backend store's records
 * table, and exports in the provider's events and calendars lists. The retry test queues a change
 * through CalendarReverseSync before it opens the screen.
 */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class CalendarSyncTest {
    @get:Rule(order = 0)
    val session = LoggedInRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var calendar: CalendarProviderStandIn
    /**
     * One hour in milliseconds, used to place events relative to now.
     */
    private val hour = 3_600_000L
    private val permissions = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

    @Before
    fun installCalendarProvider() {
        calendar = CalendarProviderStandIn.install()
    }

    private fun waitForText(text: String) = compose.waitUntil(15_000) { compose.onAllNodesWithTextCount(text) > 0 }

    /**
     * Scrolls before clicking, so rows outside the visible area can still be tapped.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun records() = session.server.store.account(session.account.email)!!.table("records")

    @Test
    fun grantListChooseAndImportThenSkipAndReset() {
        val now = System.currentTimeMillis()
        val work = calendar.addCalendar("工作", "me@example.com")
        val home = calendar.addCalendar("家庭", "me@example.com")
        // Events 50, 26 and 5 hours old fall within the last 7 days, and the one 400 days old does
        // not. Only 工作 is chosen, so 周会 and 写周报 are imported and 买菜 is left out: two in total.
        calendar.addEvent(work, "周会", now - 50 * hour, now - 49 * hour)
        calendar.addEvent(work, "写周报", now - 26 * hour, now - 25 * hour)
        calendar.addEvent(work, "去年的会", now - 400 * 24 * hour, now - 400 * 24 * hour + hour)
        calendar.addEvent(home, "买菜", now - 5 * hour, now - 4 * hour)
        compose.openPreferencesRow(session, "系统日历同步")
        // The permission button asks the system; the user grants both.
        click("»ñÈ¡ÈÕÀúÈ¨ÏÞ")
        // The request is answered as the system would: both permissions are granted on the shadow
        // app, then onRequestPermissionsResult reports them as granted.
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(permissions.toList(), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*permissions)
        compose.runOnIdle {
            compose.activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        }
        // Calendar → app on: the device calendars are listed; choose 工作 and the last 7 days.
        compose.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        waitForText("家庭")
        click("工作")
        click("×î½ü 7 ÌìÄÚ")
        click("立即同步")
        waitForText("✅ 同步完成（日历 → 替码）")
        compose.onNodeWithText("导入 2 条  跳过 0 条  失败 0 条（共 2 条）").assertExists()
        assertEquals(setOf("周会", "写周报"), records().map { it["content"].asString }.toSet())
        click("¹Ø±Õ")
        // Closing the result card removes its heading.
        assertEquals(0, compose.onAllNodesWithTextCount("✅ 同步完成（日历 → 替码）"))
        // Again: both are skipped as imported; after the reset they are sent again.
        click("立即同步")
        // A second sync finds both events already imported and skips them.
        waitForText("导入 0 条  跳过 2 条  失败 0 条（共 2 条）")
        click("重置已导入记录")
        click("立即同步")
        waitForText("导入 2 条  跳过 0 条  失败 0 条（共 2 条）")
        assertEquals(2, records().size)
    }

    @Test
    fun recordsAreWrittenToTheCalendarAsEvents() {
        shadowOf(app).grantPermissions(*permissions)
        // Truncating to seconds keeps fractions out of the ISO string; the record starts 26 hours
        // ago and lasts one hour.
        val start = Instant.now().truncatedTo(ChronoUnit.SECONDS).minusSeconds(26 * 3600)
        backendCall("POST", "records", mapOf(
            "startTime" to start.toString(), "endTime" to start.plusSeconds(3600).toString(),
            "content" to "晨跑", "tags" to listOf("运动"),
        ), token = session.account.token)
        compose.openPreferencesRow(session, "系统日历同步")
        // App → calendar on: confirmed in the first-enable dialog.
        compose.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        compose.onNodeWithText("È·¶¨").performClick()
        click("立即同步")
        waitForText("✅ 同步完成（替码 → 日历）")
        // Exactly one event exists; its calendar, matched by id, is the app's own.
        val event = calendar.events.single()
        assertEquals("晨跑", event[CalendarContract.Events.TITLE])
        assertEquals("#运动", event[CalendarContract.Events.DESCRIPTION])
        val own = calendar.calendars.single { it["_id"] == event[CalendarContract.Events.CALENDAR_ID] }
        assertEquals("时迹 AlmeVio", own[CalendarContract.Calendars.CALENDAR_DISPLAY_NAME])
    }

    @Test
    fun aPendingCalendarChangeIsRetriedOnceThePermissionIsGranted() {
        // The app-to-calendar setting is switched on directly in the preferences, so no
        // first-enable dialog is involved.
        app.getSharedPreferences("almevio_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("calendar_sync_to_calendar_enabled", true).commit()
        val start = Instant.now().truncatedTo(ChronoUnit.SECONDS).minusSeconds(5 * 3600)
        val row = backendCall("POST", "records", mapOf(
            "startTime" to start.toString(), "endTime" to start.plusSeconds(1800).toString(),
            "content" to "读书", "tags" to listOf("学习"),
        ), token = session.account.token).asJsonObject["record"]
        // The stored row is parsed with the app's own Gson into the TimeRecord that the sync
        // takes.
        val record = com.almevio.android.network.RetrofitClient.gson.fromJson(row, TimeRecord::class.java)
        val user = TokenManager(app).getUser()!!
        // Without the calendar permission the change stays queued.
        CalendarReverseSync.get(app).confirmed(listOf(record), CalendarMirrorSession(user.id, session.account.token))
        // pending counts queued changes; the 1 here is the count that the retry button shows.
        assertEquals(1, CalendarReverseSync.get(app).state.value.pending)
        compose.openPreferencesRow(session, "系统日历同步")
        waitForText("重试日历同步（1 项）")
        shadowOf(app).grantPermissions(*permissions)
        // The permission is granted before the click, so the retry can write the event and the
        // button goes away once the queue is empty.
        click("重试日历同步（1 项）")
        compose.waitUntil(15_000) { calendar.events.size == 1 }
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount("重试日历同步（1 项）") == 0 }
        assertEquals("读书", calendar.events.single()[CalendarContract.Events.TITLE])
    }
}
