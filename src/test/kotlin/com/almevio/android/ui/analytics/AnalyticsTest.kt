/*
 * Analytics: AnalyticsScreenWithViewModel (route native-analytics, the insights page's
 * 高级分析; InsightsTest goes there from MainActivity) on the records stored in the stand-in. Through the main NavHost (MainScreenNavHost) with a session
 * seeded as the app restores one: the shell does not show the 我的 tab yet, so MainActivity cannot
 * reach the row.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ComposeHostRule
import com.almevio.android.ui.main.MainScreenNavHost
import com.almevio.android.ui.navigation.Screen
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    @get:Rule(order = 0) val session = LoggedInRule("分析用户")
    @get:Rule(order = 1) val host = ComposeHostRule()
    // Effects on the main thread, as in the app (the save toast needs its looper).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 2) val compose = createComposeRule(Dispatchers.Main)

    /**
     * A record today from [hour]:00 in the account's zone (the stand-in's Asia/Shanghai), lasting
     * [minutes]; hours 9 to 12 fall on the same day in the stand-in's own zone.
     */
    private fun record(hour: Int, minutes: Long, tag: String?, rating: Int? = null) {
        val zone = ZoneId.of("Asia/Shanghai")
        val start = LocalDate.now(zone).atTime(hour, 0).atZone(zone).toInstant()
        backendCall("POST", "records", mapOf(
            "startTime" to start.toString(), "endTime" to start.plusSeconds(minutes * 60).toString(),
            "content" to (tag ?: "记录"), "tags" to listOfNotNull(tag), "rating" to rating,
        ), token = session.account.token)
    }

    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount(text, substring) > 0 }

    private fun scrollTo(text: String) =
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring = true))

    /** Scrolls to [text] once it is there. */
    private fun seek(text: String) = compose.waitUntil(15_000) { runCatching { scrollTo(text) }.isSuccess }

    private fun click(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()

    private fun pick(text: String) =
        compose.onAllNodes(hasText(text, substring = true) and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)

    private fun exists(text: String) = assertTrue(text, compose.onAllNodesWithTextCount(text) > 0)

    private lateinit var nav: NavHostController

    /** The main NavHost on [route]. */
    private fun open(route: String) {
        compose.setContent {
            nav = rememberNavController()
            com.almevio.android.MainGraph(nav)
        }
        compose.runOnIdle { nav.navigate(route) }
    }

    /**
     * The analytics screen on today's figures, by its route (the insights page's 高级分析; its
     * category colours come from the tag palette, whose literals are hidden, so a tagged record
     * stops it from drawing).
     */
    private fun openAnalytics() {
        open("native-analytics")
        waitFor("✨ AI 分析")
    }

    @Test
    fun todaysFiguresCardsAndTabs() {
        record(9, 90, "工作", rating = 4)
        record(11, 30, "学习", rating = 2)
        openAnalytics()
        waitFor("2.0小时")
        exists("工作")
        exists("8%")
        exists("9:00")
        exists("3.0")
        scrollTo("标签分布")
        exists("75%")
        scrollTo("标签统计")
        scrollTo("单日无趋势，切换到周、月查看")
        scrollTo("6-12时")
        exists(" 3.0 分 · 2 条")
        scrollTo("10:30 - 11:00")
        exists("30 分钟")
        scrollTo("活动统计")
        click("活动统计")
        waitFor("活跃热力图")
        assertEquals(0, compose.onAllNodesWithTextCount("标签分布"))
        exists("高峰 9:00 · 60 分钟")
        scrollTo("待办完成情况")
        scrollTo("时间统计")
        click("时间统计")
        seek("标签分布")
    }

    @Test
    fun periodsTrendAndDatePicker() {
        record(9, 60, "工作")
        openAnalytics()
        waitFor("1.0小时")
        click("今日 · 今天")
        click("本周")
        waitFor("本周 · 周一至今")
        waitFor("活跃天数")
        scrollTo("时长趋势")
        exists("周一")
        // The badges: 限免 on the member-only periods for a non-member.
        scrollTo("本周 · 周一至今")
        click("本周 · 周一至今")
        assertEquals(4, compose.onAllNodesWithTextCount("限免"))
        compose.onNodeWithText("上月").performClick()
        waitFor("上月 · 上个自然月")
        val today = LocalDate.now()
        val day = if (today.dayOfMonth == 1) 2 else 1
        compose.onNodeWithText("${today.year}年${today.monthValue}月${today.dayOfMonth}日").performClick()
        // The picker's day cells read as their full date (Robolectric's locale is en-US); the dialog
        // is taller than Robolectric's screen, so its buttons are reached by their click action.
        pick(today.withDayOfMonth(day).format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)))
        pick("确定")
        waitFor("${today.year}年${today.monthValue}月${day}日")
    }

    @Test
    fun tagAnalysisLines() {
        record(9, 60, "工作")
        record(10, 30, "工作")
        record(12, 30, "学习")
        openAnalytics()
        scrollTo("选择最多 6 个标签对比")
        exists("学习")
        assertEquals(0, compose.onAllNodesWithTextCount("时段分布"))
        click("工作")
        waitFor(" 工作 1.5 小时")
        exists("时段分布")
        click("工作")
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("时段分布") == 0 }
    }

    @Test
    fun aiReportErrorRetryAndSave() {
        openAnalytics()
        click("✨ AI 分析")
        waitFor("所选时间段暂无记录")
        record(9, 60, "工作")
        click("重试")
        waitFor("共 1 条记录", substring = true)
        exists("本月剩余 4/5 次")
        click("📥 保存长图")
        compose.waitUntil(15_000) {
            ShadowLooper.idleMainLooper()
            ShadowToast.getTextOfLatestToast() != null
        }
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
    }
}
