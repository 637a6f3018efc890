/*
 * The insights page (route analytics) from MainActivity: the 我的 tab's 数据分析 row, its period
 * bar, summary and donut computed from the period's records, the member-only periods gated, and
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

    /** An untagged record today from [hour]:00 in the account's zone, lasting [minutes]. */
    private fun record(hour: Int, minutes: Long, rating: Int? = null) {
        val zone = ZoneId.of("Asia/Shanghai")
        val start = LocalDate.now(zone).atTime(hour, 0).atZone(zone).toInstant()
        backendCall("POST", "records", mapOf(
            "startTime" to start.toString(), "endTime" to start.plusSeconds(minutes * 60).toString(),
            "content" to "记录", "tags" to emptyList<String>(), "rating" to rating,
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
        // Untagged: the 未分类 bucket has its own colour (the tag palette's literals are hidden).
        record(9, 90, rating = 4)
        record(11, 30)
        waitFor("我的")
        click("我的")
        seek("数据分析")
        click("数据分析")
        waitFor("已记合计")
        exists("本周概览")
        waitFor("2 条")
        exists("2h")
        exists("1 个一级标签")
        exists("4.0")
        click("今天")
        waitFor("今天概览")
        // Member-only periods: the stand-in's accounts are unpaid.
        click("更多 ▾")
        click("本季")
        seek("本季、上季、今年、去年的长周期分析是会员功能")
        seek(" 2h · 100%")
        seek("高级分析 ›")
        click("高级分析 ›")
        waitFor("✨ AI 分析")
    }
}
