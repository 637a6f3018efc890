/*
 * Routes timeline_tools (TimelineRoute → TimelineScreen) and imprint_tools (DailyReviewComposable →
 * DailyReviewScreen) through the main graph, with a session seeded as the app restores one (the
 * 时间轴 tab's 工具 and 我的 → 印记 → 复盘工具 open them in MobileTimelineScreenTest and
 * DailyReviewScreenTest). timeline_tools' search (only that route enables it) finds by keyword and
 * shows its statistics.
 */
package com.almevio.android.ui.main

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.almevio.android.ComposeHostRule
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ui.navigation.Screen
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Hosts MainGraph directly with a named logged-in account, then opens each route by navigating to
 * it.
 */
@RunWith(RobolectricTestRunner::class)
class TimelineRoutesTest {
    @get:Rule(order = 0) val session = LoggedInRule("路由用户")
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()

    private lateinit var nav: NavHostController

    /**
     * setContent builds the graph, and runOnIdle waits for the first composition, so navigate runs
     * only once the NavHost exists; each call replaces the content.
     */
    private fun open(route: String) {
        compose.setContent {
            nav = rememberNavController()
            com.almevio.android.MainGraph(nav)
        }
        compose.runOnIdle { nav.navigate(route) }
    }

    /**
     * Unlike the other tests, this one does not idle the main looper on each poll; it fails after
     * 10 seconds.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithTextCount(text) > 0 }

    @Test
    fun imprintToolsOpensTheReviewTools() {
        open(Screen.ImprintTools.route)
        waitFor("每日复盘")
    }

    @Test
    fun timelineToolsSearchFindsByKeywordAndShowsStatistics() {
        val today = LocalDate.now()
        // The XXX pattern gives the current ISO offset of the default zone, such as "+08:00", or
        // "Z" at zero offset; it is appended to each local time.
        val offset = SimpleDateFormat("XXX", Locale.US).format(Date())
        // Seeds two records for today: 晨读 tagged 学习 from 09:00 to 10:00, and 午间散步 tagged 运动 from
        // 12:00 to 12:30.
        listOf(Triple("晨读", "学习", "09:00" to "10:00"), Triple("午间散步", "运动", "12:00" to "12:30")).forEach { (content, tag, time) ->
            backendCall("POST", "records", TimeRecord(date = today.toString(), content = content, tags = listOf(tag),
                startTime = "${today}T${time.first}:00$offset", endTime = "${today}T${time.second}:00$offset"), session.account.token)
        }
        open(Screen.TimelineTools.route)
        waitFor("晨读")
        compose.onNodeWithContentDescription("搜索").performClick()
        // With no keyword entered the search counts both records; the text is matched as a
        // substring.
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("共 2 条", substring = true) > 0 }
        // Limits the match to the text field inside the search dialog, not other editable fields
        // on the screen.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("晨读")
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("共 1 条", substring = true) > 0 }
        compose.onNodeWithText("统计").performClick()
        waitFor("搜索统计")
        // 1小时 is the 09:00–10:00 duration of the one matching record; more than one node can show
        // it, so the first one is checked.
        compose.onAllNodesWithText("1小时").onFirst().assertExists()
        compose.onNodeWithText("#学习").assertExists()
    }
}
