/*
 * The tools screen (route record-tools), the activity calendar (activity-calendar) and the native
 * recording route, from MainActivity: 首页 → 更多 → Record tools, as the home menu opens it.
 */
package com.almevio.android.ui.main

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.unit.dp
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ui.workspace.MobileSceneViewModel
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RecordToolsTest {
    @get:Rule(order = 0)
    val session = LoggedInRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun waitText(text: String) =
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithTextCount(text) > 0 }

    private fun start() {
        waitText("今日记录")
        // The scene prompt of a new account is dismissed first.
        compose.waitUntil(15_000) { session.account.token in MobileSceneViewModel.promptChecked }
        compose.waitForIdle()
        if (compose.onAllNodesWithTextCount("选择场景") > 0) compose.onNodeWithText("返回").performClick()
        openTools()
    }

    /** The home screen's 更多 menu → Record tools. */
    private fun openTools() {
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("Record tools").performSemanticsAction(SemanticsActions.OnClick)
        waitText("时间工具")
    }

    // The list is longer than the test screen: scrolls the row in first.
    private fun row(text: String) {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    @Test
    fun toolRowsLeadWhereTheySay() {
        start()
        // Native recording is the home screen as the code routes it, with its own 更多 menu.
        row("原生记录")
        waitText("今日记录")
        assertEquals(0, compose.onAllNodesWithTextCount("时间工具"))
        openTools()
        row("收集箱")
        compose.onNode(hasText("待办") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)).assertIsSelected()
    }

    @Test
    fun activityCalendarPicksADateAndReturnsHomeOnIt() {
        val yesterday = LocalDate.now().minusDays(1)
        val at = ZonedDateTime.of(yesterday.atTime(9, 0), ZoneId.systemDefault())
        backendCall("POST", "records", mapOf("date" to yesterday.toString(), "content" to "昨天的记录", "tags" to emptyList<String>(),
            "startTime" to at.toOffsetDateTime().toString(), "endTime" to at.plusHours(1).toOffsetDateTime().toString()), session.account.token)
        start()
        row("活动日历")
        compose.onNode(hasScrollToNodeAction()).performScrollToIndex(1)
        compose.waitForIdle()
        // The heat map's day cells are the small tappable squares, oldest first: the last is today.
        // It shows once the month's records are loaded.
        val cell = with(density()) { 20.dp.toPx() }
        fun days(): List<Int> {
            val tappable = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            return tappable.indices.filter { tappable[it].size.width < cell }
        }
        compose.waitUntil(10_000) { days().size > 1 }
        val days = days()
        compose.onAllNodes(hasClickAction())[days[days.size - 2]].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        // Home, on yesterday: its record is listed.
        waitText("昨天的记录")
        assertEquals(0, compose.onAllNodesWithTextCount("时间工具"))
    }

    private fun density() = androidx.compose.ui.unit.Density(compose.activity)
}
