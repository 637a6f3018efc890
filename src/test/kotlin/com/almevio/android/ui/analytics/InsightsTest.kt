/*
 * The insights page (route analytics) from MainActivity: the 我的 tab's 数据分析 row, its period
 * bar, summary, donut and category bars computed from the period's records (tagged and untagged),
 * the member-only periods gated, and
 * 高级分析 leading on to the analytics screen.
 */
package com.almevio.android.ui.analytics

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InsightsTest {
    @get:Rule(order = 0) val session = LoggedInRule("分析用户")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /** A record today from [hour]:00 in the account's zone, lasting [minutes]. */
    private fun record(hour: Int, minutes: Long, rating: Int? = null, tags: List<String> = emptyList()) {
        val zone = ZoneId.of("Asia/Shanghai")
        val start = LocalDate.now(zone).atTime(hour, 0).atZone(zone).toInstant()
        backendCall("POST", "records", mapOf(
            "startTime" to start.toString(), "endTime" to start.plusSeconds(minutes * 60).toString(),
            "content" to "记录", "tags" to tags, "rating" to rating,
        ), token = session.account.token)
    }

    private fun waitFor(text: String) = compose.waitUntil(15_000) { compose.onAllNodesWithTextCount(text) > 0 }

    private fun seek(text: String) = compose.waitUntil(15_000) {
        runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    private fun click(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()

    private fun exists(text: String) = assertTrue(text, compose.onAllNodesWithTextCount(text) > 0)

    @Test
    fun insightsSummaryDonutAndMemberPeriods() {
        // Untagged records go to 未分类, which has its own colour; a tagged one takes the tag
        // palette's colour, whose literals are hidden, so it is drawn in the fallback colour.
        record(9, 90, rating = 4)
        record(11, 30)
        record(13, 40, tags = listOf("阅读"))
        waitFor("我的")
        click("我的")
        seek("数据分析")
        click("数据分析")
        waitFor("已记合计")
        exists("本周概览")
        waitFor("3 条")
        exists("2h 40m")
        exists("2 个一级标签")
        exists("4.0")
        click("今天")
        waitFor("今天概览")
        // Member-only periods: the stand-in's accounts are unpaid.
        click("更多 ▾")
        click("本季")
        seek("本季、上季、今年、去年的长周期分析是会员功能")
        seek(" 2h · 75%")
        seek(" 40m · 25%")
        exists("阅读")
        seek("高级分析 ›")
        click("高级分析 ›")
        waitFor("✨ AI 分析")
    }
}
