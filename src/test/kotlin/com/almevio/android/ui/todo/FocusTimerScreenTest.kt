/*
 * The focus timer on a todo (FocusTimerScreen as the todo list opens it) against the stand-in,
 * logged in as the app restores a session: the foreground service and its notification, pause /
 * resume / +5 minutes, the pomodoro phase prompt, end-and-save, abandon, skins and sounds.
 */
package com.almevio.android.ui.todo

import com.almevio.android.ComposeHostRule
import android.app.NotificationManager
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.data.model.Todo
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.service.FocusTimerService
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FocusTimerScreenTest {
    @get:Rule(order = 0)
    val session = LoggedInRule()

    @get:Rule(order = 1) val host = ComposeHostRule()

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * A getter that returns the application context; it is cast to Application where shadowOf
     * needs the started or stopped service.
     */
    private val app: Context get() = ApplicationProvider.getApplicationContext()
    private var completed = 0
    private var dismissed = 0
    private lateinit var todo: Todo

    private fun open() {
        val row = backendCall("POST", "todos", mapOf("title" to "写报告", "estimatedTime" to 1.0), session.account.token)
        todo = Gson().fromJson(row, Todo::class.java)
        compose.setContent { FocusTimerScreen(todo = todo, onDismiss = { dismissed++ }, onComplete = { completed++ }) }
        compose.waitForIdle()
    }

    /**
     * Fires the click action and then waits for idle, so the next lookup sees the recomposed
     * screen.
     */
    private fun SemanticsNodeInteraction.tap() {
        performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    private fun tap(text: String) = compose.onNodeWithText(text).tap()

    private fun records() = backendCall("GET", "records", token = session.account.token).asJsonObject["records"].asJsonArray

    @Test
    fun startRunsForegroundServiceWithUpdatedNotification() {
        open()
        tap("开始专注")
        // Robolectric records the start request without running the service, so the service is
        // built and started by hand from that same intent.
        val intent = shadowOf(app as android.app.Application).nextStartedService
        assertEquals(FocusTimerService::class.java.name, intent.component!!.className)
        // Passes flags 0 and start id 1.
        Robolectric.buildService(FocusTimerService::class.java, intent).create().startCommand(0, 1)
        FocusTimerService.updateTime("00:10", "专注工作")
        val manager = app.getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).getNotification(FocusTimerService.ONGOING_ID)
        assertTrue(notification.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals("专注工作 · 00:10", notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString())
        assertEquals("写报告", notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun pauseResumeAndExtendFiveMinutes() {
        open()
        // Chooses a 25-minute target, which +5 分钟 then raises to 30.
        tap("25 分")
        tap("开始专注")
        tap("暂停")
        assertEquals(1, compose.onAllNodesWithTextCount("继续"))
        tap("继续")
        assertEquals(1, compose.onAllNodesWithTextCount("暂停"))
        tap("+5 分钟")
        assertEquals(1, compose.onAllNodesWithTextCount("目标 30 分钟"))
    }

    @Test
    fun endAndSaveRecordsTimeForTheTodoAndShowsCompletion() {
        open()
        tap("开始专注")
        // The button label starts with a space, so the match needs that exact text.
        tap(" 结束并保存")
        compose.waitUntil(5000) { compose.onAllNodesWithTextCount("专注完成") > 0 }
        val record = records().single().asJsonObject
        assertEquals(todo.id, record["todoId"].asInt)
        assertEquals("写报告", record["content"].asString)
        val saved = backendCall("GET", "todos/${todo.id}", token = session.account.token).asJsonObject
        assertEquals("high", saved["efficiencyClass"].asString)
        assertNotNull(saved["actualTime"])
        tap("好的")
        assertEquals(1, completed)
    }

    @Test
    fun abandonStopsServiceAndSavesNothing() {
        open()
        tap("开始专注")
        tap("放弃本次专注")
        // Abandoning takes two steps, the link and then the confirm, after which the service is
        // stopped and the dismiss callback fires once.
        tap("放弃")
        assertEquals(FocusTimerService::class.java.name, shadowOf(app as android.app.Application).nextStoppedService.component!!.className)
        assertEquals(1, dismissed)
        assertEquals(0, records().size())
    }

    @Test
    fun vipSkinOffersMembershipToNonMemberAndSoundsOpen() {
        open()
        compose.onNodeWithContentDescription("皮肤").tap()
        // A VIP skin prompts a non-member; 稍后 closes the prompt, and the free 森林 skin raises no
        // prompt.
        tap("星空 VIP")
        assertEquals(1, compose.onAllNodesWithTextCount("会员专享皮肤"))
        tap("稍后")
        tap("森林")
        assertEquals(0, compose.onAllNodesWithTextCount("会员专享皮肤"))
        compose.onNodeWithContentDescription("声音").tap()
        assertEquals(1, compose.onAllNodesWithTextCount("音效设置"))
    }

    @Test
    fun pomodoroPhaseEndPausesForConfirmationAndPicksTheBreak() {
        // Calls onPomodoroPhaseEnd directly on plain state holders, without the screen. At count
        // 3, ending WORK raises the count to 4, selects LONG_BREAK, freezes the elapsed 1500, and
        // leaves the timer waiting and stopped.
        val phase = mutableStateOf(PomodoroPhase.WORK)
        val count = mutableIntStateOf(3)
        val frozen = mutableIntStateOf(0)
        val awaiting = mutableStateOf(false)
        val running = mutableStateOf(true)
        onPomodoroPhaseEnd(phase, count, frozen, 1500, awaiting, running)
        assertEquals(PomodoroPhase.LONG_BREAK, phase.value)
        assertEquals(4, count.intValue)
        assertEquals(1500, frozen.intValue)
        assertTrue(awaiting.value)
        assertFalse(running.value)
        // Ending the long break returns to WORK and leaves the count at 4.
        onPomodoroPhaseEnd(phase, count, frozen, 2400, awaiting, running)
        assertEquals(PomodoroPhase.WORK, phase.value)
        assertEquals(4, count.intValue)
        count.intValue = 0
        phase.value = PomodoroPhase.WORK
        // From a count of 0, ending WORK selects SHORT_BREAK.
        onPomodoroPhaseEnd(phase, count, frozen, 1500, awaiting, running)
        assertEquals(PomodoroPhase.SHORT_BREAK, phase.value)
    }
}
