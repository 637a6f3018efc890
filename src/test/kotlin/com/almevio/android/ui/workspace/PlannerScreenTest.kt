/*
 * The day planner screen from MainActivity against the stand-in, opened from the home screen's
 * 更多 menu (every entry point opens it through MobilePlanner): place a block by tap and a
 * second one by long-press drag, nudge, save; edit a saved block; a partial failure keeps the range
 * not saved.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp-mdpi")
class PlannerScreenTest {
    @get:Rule(order = 0) val session = LoggedInRule()
    @get:Rule(order = 1) val sceneDone = object : ExternalResource() {
        override fun before() {
            backendCall("PUT", "users/scene-profile", mapOf("choice" to "skipped", "scenes" to emptyList<String>(), "tags" to emptyList<String>(), "revision" to 0), token = session.account.token)
        }
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private val day = LocalDate.now().toString()

    private fun todo(title: String): Int =
        backendCall("POST", "todos", mapOf("title" to title, "taskDate" to day, "estimatedTime" to 1.0), session.account.token)
            .asJsonObject["id"].asInt

    private fun block(todo: Int, first: Int, last: Int) =
        backendCall("POST", "todos/$todo/schedule-blocks", MobilePlanRules.payload(day, MobilePlanRange(first, last)), session.account.token)

    private fun starts(todo: Int) = backendCall("GET", "todos/schedule-blocks", token = session.account.token).asJsonArray
        .map { it.asJsonObject }.filter { it["todoId"].asInt == todo }
        .map { Instant.parse(it["startTime"].asString).atZone(ZoneId.systemDefault()).toLocalTime().let { t -> t.hour * 60 + t.minute } }.sorted()

    private fun waitFor(what: String, condition: () -> Boolean) = try {
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); condition() }
    } catch (e: Throwable) {
        throw AssertionError("timed out: $what", e)
    }

    // As the home screen opens it: 更多 → Planner (today).
    private fun open() {
        waitFor("home") { compose.onAllNodesWithTextCount("今日记录") > 0 }
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("Planner").performSemanticsAction(SemanticsActions.OnClick)
        waitFor("plan grid") { compose.onAllNodesWithTag("plan-grid").fetchSemanticsNodes().isNotEmpty() }
    }

    private fun tap(text: String) {
        waitFor(text) { compose.onAllNodesWithTextCount(text) > 0 }
        compose.onAllNodes(hasText(text)).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    // The grid opens with 07:00 at the viewport's top; 1 minute is 1.2dp (mdpi: 1.2px).
    private fun y(minute: Int) = (minute - 420) * 1.2f + 0.5f

    @Test
    fun placeByTapAndDragNudgeSaveThenEditASavedBlock() {
        val task = todo("写方案")
        open()
        compose.onNodeWithTag("plan-task-$task").performSemanticsAction(SemanticsActions.OnClick)
        // A tap at 08:07 places the task's hour from its 15-minute slot; a nudge moves it to 08:15.
        compose.onNodeWithTag("plan-viewport").performTouchInput { click(Offset(width * 0.7f, y(487))) }
        tap("后移15")
        tap("再加一段")
        // A long press at 11:02 dragged to 12:02 selects 11:00–12:02.
        compose.onNodeWithTag("plan-viewport").performTouchInput {
            down(Offset(width * 0.7f, y(662)))
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            moveTo(Offset(width * 0.7f, y(692)))
            moveTo(Offset(width * 0.7f, y(722)))
            up()
        }
        compose.waitForIdle()
        tap("保存 2 段")
        waitFor("blocks saved") { starts(task) == listOf(495, 660) }
        waitFor("notice") { compose.onAllNodesWithTextCount("时间已安排") > 0 }
        // Edit: the saved 08:15 block, moved 15 minutes later and saved in place.
        waitFor("saved blocks shown") { compose.onAllNodes(blockTag).fetchSemanticsNodes().size == 2 }
        compose.onAllNodes(blockTag).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        tap("调整时段")
        tap("后移15")
        tap("保存调整")
        waitFor("block moved") { starts(task) == listOf(510, 660) }
    }

    @Test
    fun partialFailureKeepsTheRangeNotSaved() {
        val other = todo("开会")
        block(other, 600, 660)
        val task = todo("写方案")
        open()
        compose.onNodeWithTag("plan-task-$task").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithTag("plan-viewport").performTouchInput { click(Offset(width * 0.7f, y(487))) }
        tap("再加一段")
        // 09:30–10:30 runs into the other todo's 10:00 block: the server refuses that range.
        compose.onNodeWithTag("plan-viewport").performTouchInput {
            down(Offset(width * 0.7f, y(572)))
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            moveTo(Offset(width * 0.7f, y(600)))
            moveTo(Offset(width * 0.7f, y(630)))
            up()
        }
        compose.waitForIdle()
        tap("保存 2 段")
        waitFor("partial notice") { compose.onAllNodesWithTextCount("已保存 1 段", substring = true) > 0 }
        assertEquals(listOf(480), starts(task))
        // The refused range stays as the one segment left to save.
        waitFor("remaining range") { compose.onAllNodesWithTextCount("保存安排") > 0 }
        assertTrue(compose.onAllNodesWithTextCount("09:30 – 10:30") > 0)
    }

    private val blockTag = SemanticsMatcher("a saved block") {
        it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("plan-block-") == true
    }
}
