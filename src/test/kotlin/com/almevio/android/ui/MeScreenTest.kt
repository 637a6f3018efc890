/*
 * The 我的 tab against the stand-in, through MeScreen (the shell's tab branch for it is not on main
 * yet): overview numbers and this week's categories from stored records, the unpaid plan card, rows
 * and logout with confirm.
 */
package com.almevio.android.ui

import android.app.Application
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ui.me.MeScreen
import com.almevio.android.ui.me.MeViewModel
import com.almevio.android.ui.me.MobileOverview
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeScreenTest {
    @get:Rule(order = 0) val session = LoggedInRule("我的用户")
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val routes = mutableListOf<String>()
    private var loggedOut = false

    private fun record(startOffsetHours: Long, minutes: Long, tag: String) {
        val start = MobileOverview.week().start + 26 * 3_600_000L + startOffsetHours * 3_600_000L
        backendCall("POST", "records", mapOf(
            "startTime" to Instant.ofEpochMilli(start).toString(),
            "endTime" to Instant.ofEpochMilli(start + minutes * 60_000L).toString(),
            "content" to tag, "tags" to listOf(tag),
        ), token = session.account.token)
    }

    private fun open() {
        compose.setContent { MeScreen(MeViewModel(app), onNavigateToMemoDetail = { routes += it }, onLogout = { loggedOut = true }) }
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount("—") == 0 }
    }

    private fun scrollTo(text: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    @Test
    fun overviewWeekAndUnpaidPlan() {
        record(0, 60, "工作/写作")
        record(2, 30, "学习")
        open()
        assertEquals(2, compose.onAllNodesWithTextCount("2"))
        compose.onNodeWithText("这是你使用 替码 的第 1 天").assertExists()
        scrollTo("学习")
        compose.onNodeWithText("1h · 67%").assertExists()
        compose.onNodeWithText("30m · 33%").assertExists()
        scrollTo("免费版")
        compose.onNodeWithText("了解会员").performClick()
        assertEquals(listOf("vip_subscription"), routes)
    }

    @Test
    fun rowsAndLogoutConfirm() {
        record(0, 45, "工作")
        open()
        scrollTo("数据分析")
        compose.onNodeWithText("数据分析").performClick()
        scrollTo("绑定微信")
        compose.onNodeWithText("绑定微信").performClick()
        compose.onNodeWithText("账号绑定").assertExists()
        compose.onNodeWithText("取消").performClick()
        scrollTo("切换登录")
        compose.onNodeWithText("切换登录").performClick()
        compose.onNodeWithText("退出登录").performClick()
        compose.onNodeWithText("退出").performClick()
        assertEquals(listOf("analytics", "account_switcher"), routes)
        assertTrue(loggedOut)
    }
}
