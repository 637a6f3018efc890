/*
 * The main shell from MainActivity, logged in through the stand-in: bottom tabs draw their screens,
 * back returns to 首页, the create menu (its composer actions opened on 首页), a reminder's openTab
 * and logout (the scene prompt: LoginTest).
 */
package com.almevio.android.ui.main

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollAction
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ui.workspace.MobileComposer
import com.almevio.android.ui.workspace.MobileSceneViewModel
import com.almevio.android.utils.NotificationReminderManager
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class MainShellTest {
    @get:Rule(order = 0)
    val session = LoggedInRule("壳用户")

    /** A todo of today, stored before the app starts. */
    @get:Rule(order = 1)
    val seed = object : org.junit.rules.ExternalResource() {
        override fun before() {
            val today = LocalDate.now()
            backendCall("POST", "todos", mapOf("title" to "整理周报", "taskDate" to today.toString()), session.account.token)
        }
    }

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun tab(label: String) = compose.onNode(hasText(label) and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected))

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount(text) > 0 }

    private fun started() {
        waitForText("今日记录")
        // The scene prompt of a new account is dismissed first.
        compose.waitUntil(10_000) { session.account.token in MobileSceneViewModel.promptChecked }
        compose.waitForIdle()
        if (compose.onAllNodesWithTextCount("选择场景") > 0) compose.onNodeWithText("返回").performClick()
        compose.waitForIdle()
    }

    @Test
    fun tabsDrawTheirScreensAndBackReturnsHome() {
        started()
        tab("首页").assertIsSelected()
        tab("待办").performClick()
        waitForText("整理周报")
        tab("待办").assertIsSelected()
        tab("首页").assertIsNotSelected()
        tab("时间轴").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("整理周报") == 0 }
        tab("时间轴").assertIsSelected()
        tab("我的").performClick()
        waitForText("每一条记录，都是时间留下的印记")
        assertEquals(0, compose.onAllNodesWithTextCount("整理周报"))
        compose.activity.onBackPressedDispatcher.onBackPressed()
        waitForText("今日记录")
        tab("首页").assertIsSelected()
        tab("我的").assertIsNotSelected()
    }

    @Test
    fun createMenuOnlyOffTheHomeTabAndOtherActionsGoToTheComposer() {
        started()
        assertEquals(0, compose.onAllNodes(hasContentDescription("新建"), true).fetchSemanticsNodes().size)
        // From 待办 the action waits in the composer until 首页, its one reader, opens the new-task sheet.
        tab("待办").performClick()
        compose.onNodeWithContentDescription("新建").performClick()
        compose.onNodeWithText("新待办").performClick()
        compose.waitForIdle()
        assertEquals("todo", MobileComposer.pending.value)
        tab("首页").performClick()
        waitForText("新建待办")
        assertEquals(null, MobileComposer.pending.value)
        compose.onNodeWithText("取消").performClick()
        // From 我的 the shell switches to 首页, which opens 记一笔 without the timer.
        tab("我的").performClick()
        compose.onNodeWithContentDescription("新建").performClick()
        compose.onNodeWithText("记一笔").performClick()
        waitForText("做了什么？")
        tab("首页").assertIsSelected()
        assertEquals(null, MobileComposer.pending.value)
    }

    @Test
    fun reminderOpenTabOpensTodoOnce() {
        started()
        // The reminder's tap reaches the running (singleTop) activity as a new intent.
        val intent = Intent(compose.activity, MainActivity::class.java).putExtra(NotificationReminderManager.EXTRA_OPEN_TAB, "todo")
        val launch = compose.activity.intent
        compose.runOnUiThread {
            MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }.invoke(compose.activity, intent)
            // The scenario closes only the activity of the intent it launched.
            compose.activity.intent = launch
        }
        compose.waitUntil(5_000) { NotificationReminderManager.pendingOpenTab.value == null }
        compose.waitForIdle()
        tab("待办").assertIsSelected()
        tab("首页").performClick()
        compose.waitForIdle()
        tab("首页").assertIsSelected()
    }

    @Test
    fun logoutFromMeReturnsToEntryAndForgetsTheToken() {
        started()
        tab("我的").performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("退出登录"))
        compose.onNodeWithText("退出登录").performClick()
        compose.onNodeWithText("退出").performClick()
        waitForText("登录 / 注册")
        val prefs = compose.activity.getSharedPreferences("almevio_prefs", Context.MODE_PRIVATE)
        assertEquals(null, prefs.getString("auth_token", null))
    }
}
