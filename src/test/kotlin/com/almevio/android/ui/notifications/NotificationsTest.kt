/*
 * Notices (route notifications) from MainActivity, logged in through the stand-in: the 我的 row's
 * unread count, opening a notice (detail, marked read, the count drops), and from the home top
 * bar's bell a failed load's retry.
 */
package com.almevio.android.ui.notifications

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.TestBackend
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ui.workspace.MobileSceneViewModel
import com.almevio.stub.NotificationsModule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Drives the notices flow end to end in MainActivity under Robolectric, with the session rule
 * signing in before the compose rule launches the activity. Each test first calls started() to get
 * past the start screen and the scene prompt. It then reaches the notices either through the 我的
 * tab's row, whose text carries the unread count, or through the home bar's bell. Checks combine
 * text waits on screen with reads of the account's notifications table in the backend store. The
 * retry test points the app's API base at an unreachable address through a system property to make
 * a load fail.
 */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class NotificationsTest {
    /**
     * Order 0 signs in before the activity launches at order 1, so the app starts with a session.
     */
    @get:Rule(order = 0)
    val session = LoggedInRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Polls for up to 15 seconds; with substring set, a node whose text merely contains the text
     * also counts.
     */
    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount(text, substring) > 0 }

    private fun started() {
        waitForText("今日记录")
        // The scene prompt of a new account is dismissed first.
        compose.waitUntil(15_000) { session.account.token in MobileSceneViewModel.promptChecked }
        compose.waitForIdle()
        // The prompt may or may not appear, so 返回 is clicked only when 选择场景 is present; clicking
        // it when absent would fail because no node matches.
        if (compose.onAllNodesWithTextCount("选择场景") > 0) compose.onNodeWithText("返回").performClick()
        compose.waitForIdle()
    }

    private fun openMeRow(text: String) {
        // The bottom-bar tab is told apart from other 我的 text by having a Selected semantics key.
        compose.onNode(hasText("我的") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)).performClick()
        // Scrolling needs the list composed, so the test waits for any node with a scroll action
        // first.
        compose.waitUntil(15_000) { compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        waitForText(text)
    }

    @Test
    fun openingANoticeMarksItReadAndTheCountDrops() {
        started()
        // A new account shows two unread notices in this row, and 欢迎使用 is one of them.
        openMeRow("公告通知 · 2 条未读")
        compose.onNodeWithText("公告通知 · 2 条未读").performClick()
        // The list header's unread count (the header's text is kept as escapes in the app).
        waitForText("\u00b7 2 \u6761", substring = true)
        compose.onNodeWithText("欢迎使用").performClick()
        waitForText("感谢注册，记录、待办与复盘都在这里。")
        waitForText("已读")
        // Reading the stored row proves that the read flag was saved on the server, not only shown
        // on screen.
        val account = TestBackend.server.store.account(session.account.email)!!
        assert(account.table("notifications").single { it["title"].asString == "欢迎使用" }["isRead"].asBoolean)
        compose.onNodeWithText("返回").performClick()
        waitForText("\u00b7 1 \u6761", substring = true)
        // The list is closed so that the 我的 row can show the lowered count of one.
        compose.onNodeWithContentDescription("关闭").performClick()
        openMeRow("公告通知 · 1 条未读")
    }

    @Test
    fun aFailedLoadFromTheBellShowsRetryWhichLoads() {
        started()
        val account = TestBackend.server.store.account(session.account.email)!!
        // A third notice is published on the server before the bell is pressed; the header count
        // of 3 at the end shows that the retry loaded it.
        NotificationsModule.publish(TestBackend.server, account, "维护通知", "今晚维护一小时。")
        // Nothing is expected to listen on port 1 of loopback, so the first load fails.
        System.setProperty("almevio.api.base", "http://127.0.0.1:1/api/")
        compose.onNodeWithContentDescription("通知").performClick()
        waitForText("公告暂时加载失败，请重试")
        // The working base is restored before 重试 is pressed, so the retry reaches the server.
        System.setProperty("almevio.api.base", TestBackend.server.baseUrl)
        compose.onNodeWithText("重试").performClick()
        waitForText("维护通知")
        waitForText("\u00b7 3 \u6761", substring = true)
    }
}
