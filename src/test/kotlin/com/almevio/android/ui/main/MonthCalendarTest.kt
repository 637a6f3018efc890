/*
 * The month calendar (route timeline_calendar → MobileCalendarScreen), logged in through the
 * stand-in, reached as the app reaches it: the tools screen (record-tools) row 日历视图, through
 * the main graph.
 */
package com.almevio.android.ui.main

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ComposeHostRule
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Runs under Robolectric at a fixed phone-sized screen and hosts MainGraph directly, with no
 * activity. The rules apply in their order: the logged-in session first, then the Compose host,
 * then the compose rule. Every backend call uses the session account's token, so the seeded data
 * and the screens belong to the same user.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MonthCalendarTest {
    @get:Rule(order = 0) val session = LoggedInRule("日历用户")
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()
    /**
     * Assigned inside setContent on first composition, so it can only be used after setContent has
     * run; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var nav: NavHostController

    /**
     * Each poll first idles the Robolectric main looper so work posted to the main thread keeps
     * running while the test waits; gives up with an exception after 15 seconds.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); condition() }
    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithTextCount(text) > 0 }
    /**
     * Wrapped in runCatching because the scroll throws when there is no scrollable node or the
     * text is not inside it; the caller's click still runs and fails only if the node really is
     * absent.
     */
    private fun scrollTo(text: String) { runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(text)) } }
    /**
     * Matching both the text and a click action skips nodes that only display the same text;
     * onNode fails if more than one clickable node carries it.
     */
    private fun tap(text: String) { scrollTo(text); compose.onNode(hasText(text) and hasClickAction()).performClick(); compose.waitForIdle() }
    /**
     * Waits until the loading indicator is gone, by content description and by text, then scrolls
     * the arrow button into view before clicking it.
     */
    private fun month(button: String) {
        // A new month reloads before its grid (and buttons) return.
        waitFor { compose.onAllNodesWithContentDescription("正在加载日历").fetchSemanticsNodes().isEmpty() && compose.onAllNodesWithTextCount("正在加载日历") == 0 }
        compose.onNode(hasScrollAction()).performScrollToNode(hasContentDescription(button))
        compose.onNodeWithContentDescription(button).performClick()
        compose.waitForIdle()
    }
    /**
     * Top edge in root coordinates; a smaller value is higher on screen, which lets the test
     * compare list order.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    private fun record(day: LocalDate, hour: Int, content: String) {
        // Takes the given hour on that day in the system zone; for example, hour 10 gives a start
        // at 10:00 local time and an end 1800 seconds later, at 10:30.
        val start = day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant()
        backendCall("POST", "records", mapOf(
            "startTime" to start.toString(), "endTime" to start.plusSeconds(1800).toString(), "content" to content, "tags" to listOf("日历"),
        ), token = session.account.token)
    }

    @Test
    fun monthGridMarksDays_dayMergesTasksAndRecords_addTodo_months_refresh() {
        val today = LocalDate.now()
        // Another day of the same month, inside the free history range.
        val other = if (today.dayOfMonth > 1) today.minusDays(1) else today.plusDays(1)
        record(today, 10, "晨读")
        backendCall("POST", "todos", mapOf("title" to "写周报", "taskDate" to today.toString(), "scheduledTime" to "09:00"), token = session.account.token)
        record(other, 8, "另一天的记录")

        compose.setContent { nav = rememberNavController(); com.almevio.android.MainGraph(nav) }
        // runOnIdle lets the first composition set up the NavHost graph before navigate is called.
        compose.runOnIdle { nav.navigate("record-tools") }
        tap("日历视图")
        waitForText("晨读")
        waitForText("写周报")
        // The day's todo (09:00) comes before its record (10:00).
        assertTrue(top("写周报") < top("晨读"))
        waitFor { compose.onAllNodesWithContentDescription("有记录").fetchSemanticsNodes().size == 2 }
        assertEquals(1, compose.onAllNodesWithContentDescription("有待办").fetchSemanticsNodes().size)

        // Selecting the other day replaces the day list, so today's record must no longer be
        // shown.
        tap(other.dayOfMonth.toString())
        waitForText("另一天的记录")
        compose.onNodeWithText("晨读").assertDoesNotExist()

        tap("加待办")
        waitForText("新建待办")
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("日历里加的")
        tap("保存")
        waitFor {
            backendCall("GET", "todos?taskDate=$other", token = session.account.token).asJsonArray
                .any { it.asJsonObject["title"].asString == "日历里加的" }
        }
        waitForText("日历里加的")

        // Added only on the backend, so it appears on screen only after the refresh action reloads
        // the data.
        record(other, 20, "刷新后出现")
        compose.onNodeWithContentDescription("刷新").performClick()
        waitForText("刷新后出现")

        tap("补记录")
        waitFor { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("补的一段")
        // Accepts either save label, whichever the record form shows.
        compose.onNode(hasText("保存记录") or hasText("保存")).performClick()
        waitFor {
            // Checks the server's own store for the account's records table instead of going
            // through the API.
            session.server.store.account(session.account.email)!!.table("records").toString().contains("补的一段")
        }
        waitForText("补的一段")

        // Builds the month header; monthValue is zero-padded, so month 3 gives "03".
        val title = { d: LocalDate -> "${d.year} 年 ${"%02d".format(d.monthValue)} 月" }
        month("下个月")
        waitForText(title(today.plusMonths(1)))
        // Next, then back twice: a net move of one month before the current one.
        month("上个月")
        month("上个月")
        waitForText(title(today.minusMonths(1)))

        // The top bar's native entry opens the native calendar (the tools timeline).
        compose.onNodeWithContentDescription("原生入口").performClick()
        waitForText("对比")
    }
}
