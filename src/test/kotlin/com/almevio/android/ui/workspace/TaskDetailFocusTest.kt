/*
 * The focus timer opened from the task detail (MobileTaskDetailScreen's 专注 button) from
 * MainActivity, logged in as the app restores a session: end and save writes a time record for
 * the task, which the detail then lists; the focus tone picked in 音效设置 plays on completion;
 * pomodoro phase prompts and the custom time-up, with the foreground service's notifications.
 */
package com.almevio.android.ui.workspace

import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.R
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.service.FocusTimerService
import com.almevio.stub.Account
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import com.almevio.android.ui.settings.openTab
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.time.Instant
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
// The timer's package is instrumented, so the clock it reads is Robolectric's and the test moves it.
@Config(qualifiers = "w411dp-h3000dp", instrumentedPackages = ["com.almevio.android.ui.todo"])
class TaskDetailFocusTest {
    @get:Rule(order = 0) val session = LoggedInRule("专注详情")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val store get() = session.server.store
    private val account: Account get() = synchronized(store) { store.accounts.first { it.email == session.account.email } }

    private fun records(): List<JsonObject> = synchronized(store) { account.table("records").toList() }

    private fun waitFor(text: String) = compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithTextCount(text, substring = true) > 0 }

    private fun waitGone(text: String) = compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithTextCount(text, substring = true) == 0 }

    /** A task for today, the 待办 tab, its detail and the detail's 专注 button. */
    private fun openFocus(title: String): Int {
        val id = synchronized(store) {
            JsonObject().apply {
                addProperty("id", store.nextId())
                addProperty("title", title)
                addProperty("status", "pending")
                addProperty("taskDate", LocalDate.now().toString())
                addProperty("createdAt", Instant.now().toString())
                account.table("todos") += this
            }["id"].asInt
        }
        compose.openTab(session, "待办")
        waitFor(title)
        compose.onNodeWithText(title).performClick()
        waitFor("还没有记录")
        compose.onNodeWithText("专注").performClick()
        waitFor("开始专注")
        return id
    }

    /** Starts the session and runs the foreground service the screen asked for. */
    private fun start() {
        compose.onNodeWithText("开始专注").performClick()
        val intent = shadowOf(compose.activity.application).nextStartedService
        Robolectric.buildService(FocusTimerService::class.java, intent).create().startCommand(0, 1)
    }

    /** Moves the clock the timer reads, then lets its one-second tick run. */
    private fun pass(minutes: Long) {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes))
        compose.mainClock.advanceTimeBy(2_000)
        compose.waitForIdle()
    }

    private fun completionTitle(): String? = shadowOf(compose.activity.getSystemService(NotificationManager::class.java))
        .getNotification(FocusTimerService.DONE_ID)?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    @Test
    fun endAndSaveRecordsTheTaskAndTheDetailListsIt() {
        val id = openFocus("写周报")
        start()
        compose.onNodeWithText(" 结束并保存").performClick()
        waitFor("专注完成")
        assertEquals(id, records().single()["todoId"].asInt)
        compose.onNodeWithText("好的").performClick()
        waitFor("1 条")
        assertEquals(0, compose.onAllNodesWithTextCount("开始专注"))
    }

    @Test
    fun endAndSaveAfterAPauseCountsOnlyTheRunningTime() {
        val id = openFocus("改论文")
        start()
        pass(10)
        compose.onNodeWithText("暂停").performClick()
        pass(20)
        compose.onNodeWithText(" 结束并保存").performClick()
        waitFor("专注完成")
        val todo = synchronized(store) { account.table("todos").first { it["id"].asInt == id } }
        // actualTime is in hours: the ten running minutes, not the twenty paused ones.
        assertEquals(10.0, todo["actualTime"].asDouble * 60, 0.1)
    }

    @Test
    fun completionPlaysTheToneChosenInSoundSettings() {
        // Each player's source names the offset of the raw sound it was given.
        DataSource.setFileDescriptorTransform { _, offset -> "raw@$offset" }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1_000, 0) }
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        openFocus("练听力")
        compose.onNodeWithContentDescription("声音").performClick()
        compose.onNodeWithText("风铃").performClick()
        compose.onNodeWithText("返回").performClick()
        start()
        compose.onNodeWithText(" 结束并保存").performClick()
        waitFor("专注完成")
        val chime = compose.activity.resources.openRawResourceFd(R.raw.feedback_chime).use { DataSource.toDataSource(it.fileDescriptor, it.startOffset, it.length) }
        assertEquals(chime, players.single().dataSource)
    }

    @Test
    fun pomodoroPhaseEndAsksThenRunsTheBreakAndTheNextRoundAndSaves() {
        openFocus("背单词")
        compose.onNodeWithText("番茄钟").performClick()
        start()
        pass(25)
        waitFor("第 1 个番茄钟完成")
        assertEquals("✅ 第1个番茄钟完成", completionTitle())
        compose.onNodeWithText("开始休息（5 分钟）").performClick()
        waitGone("番茄钟完成")
        pass(5)
        waitFor("休息结束")
        compose.onNodeWithText("开始下一轮专注").performClick()
        waitGone("休息结束")
        pass(25)
        waitFor("第 2 个番茄钟完成")
        compose.onNodeWithText("结束并保存").performClick()
        waitFor("专注完成")
        assertEquals(1, records().size)
    }

    @Test
    fun customMinutesTimeUpNotifiesAndEndSaves() {
        openFocus("做练习")
        compose.onNodeWithText("45 分").performClick()
        compose.onNodeWithText("45").performTextReplacement("50")
        waitFor("目标 50 分钟")
        start()
        pass(50)
        waitFor("设定的 50 分钟已到")
        assertEquals("⏰ 倒计时结束", completionTitle())
        // The ongoing notification follows the clock.
        val ongoing = shadowOf(compose.activity.getSystemService(NotificationManager::class.java)).getNotification(FocusTimerService.ONGOING_ID)
        assertEquals("50:00", ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        compose.onNodeWithText("结束").performClick()
        waitFor("专注完成")
        assertEquals(1, records().size)
    }
}
