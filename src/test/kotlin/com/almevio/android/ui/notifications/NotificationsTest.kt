/*
 * Notices (route notifications) against the stand-in: the unread count, opening a notice (detail,
 * marked read, the count drops), and a failed load's retry. Through the app's graph
 * (MainScreenNavHost) and its route until the shell's tabs (the 我的 row, the home bell) are in.
 */
package com.almevio.android.ui.notifications

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.almevio.android.LoggedInRule
import com.almevio.android.ui.ComposeHostRule
import com.almevio.android.ui.main.openRoute
import com.almevio.android.TestBackend
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.stub.NotificationsModule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @get:Rule(order = 0)
    val session = LoggedInRule()

    @get:Rule(order = 1)
    val host = ComposeHostRule()

    @get:Rule(order = 2)
    val compose = createComposeRule()

    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount(text, substring) > 0 }

    @Test
    fun openingANoticeMarksItReadAndTheCountDrops() {
        compose.openRoute("notifications")
        // The list header's unread count (the header's text is kept as escapes in the app).
        waitForText("\u00b7 2 \u6761", substring = true)
        compose.onNodeWithText("欢迎使用").performClick()
        waitForText("感谢注册，记录、待办与复盘都在这里。")
        waitForText("已读")
        val account = TestBackend.server.store.account(session.account.email)!!
        assert(account.table("notifications").single { it["title"].asString == "欢迎使用" }["isRead"].asBoolean)
        compose.onNodeWithText("返回").performClick()
        waitForText("\u00b7 1 \u6761", substring = true)
    }

    @Test
    fun aFailedLoadFromTheBellShowsRetryWhichLoads() {
        val account = TestBackend.server.store.account(session.account.email)!!
        NotificationsModule.publish(TestBackend.server, account, "维护通知", "今晚维护一小时。")
        System.setProperty("almevio.api.base", "http://127.0.0.1:1/api/")
        compose.openRoute("notifications")
        waitForText("公告暂时加载失败，请重试")
        System.setProperty("almevio.api.base", TestBackend.server.baseUrl)
        compose.onNodeWithText("重试").performClick()
        waitForText("维护通知")
        waitForText("\u00b7 3 \u6761", substring = true)
    }
}
