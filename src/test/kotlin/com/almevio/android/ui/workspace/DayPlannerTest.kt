/*
 * The day planner: open a day with its todos and blocks, place blocks (tap, drag, nudges), save,
 * move a saved block, keep the unsaved ranges after a partial failure. Through the plan store built
 * as MobilePlanScreen builds it (the screen itself is not in the build yet), a session seeded as
 * the app restores one.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.utils.TokenManager
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DayPlannerTest {
    @get:Rule
    val session = LoggedInRule()

    private val day = LocalDate.now().toString()

    private fun store(): MobilePlanStore {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val tokens = TokenManager(context)
        return MobilePlanStore(day, MobilePlanEngine(MobileSocialRemote(context), tokens::getToken), tokens::getToken)
    }

    private fun await(what: String, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "timed out: $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun todo(title: String): Int =
        backendCall("POST", "todos", mapOf("title" to title, "taskDate" to day, "estimatedTime" to 1.0), session.account.token)
            .asJsonObject["id"].asInt

    private fun blocks() = backendCall("GET", "todos/schedule-blocks", token = session.account.token).asJsonArray.map { it.asJsonObject }

    private fun minuteOf(iso: String): Int =
        java.time.Instant.parse(iso).atZone(java.time.ZoneId.systemDefault()).toLocalTime().let { it.hour * 60 + it.minute }

    @Test
    fun placeNudgeSaveThenMoveASavedBlock() {
        val task = todo("写方案")
        val plan = store()
        plan.load()
        await("load") { plan.state.value.ready }
        assertTrue(plan.state.value.candidates.any { it.id == task })
        plan.select(task)
        // Tap at 09:07: a one-hour block from the 15-minute slot; nudges move it and back.
        plan.place(547)
        assertEquals(MobilePlanRange(540, 600), plan.state.value.draft)
        plan.nudge("later")
        assertEquals(MobilePlanRange(555, 615), plan.state.value.draft)
        plan.nudge("earlier")
        plan.nudge("longer")
        assertEquals(MobilePlanRange(540, 615), plan.state.value.draft)
        plan.nudge("shorter")
        plan.addSegment()
        // A second segment placed by a drag across the grid.
        plan.chooseRange(MobilePlanRange(780, 840))
        plan.save()
        await("save") { plan.state.value.notice == "时间已安排" }
        assertEquals(listOf(540, 780), blocks().map { minuteOf(it["startTime"].asString) }.sorted())
        assertEquals(2, plan.state.value.blocks.count { it.todoId == task && it.movable })
        // Edit: a saved block dragged an hour later is saved in place.
        val saved = plan.state.value.blocks.first { it.range == MobilePlanRange(540, 600) }
        plan.moveBlock(saved, 60)
        assertEquals(MobilePlanRange(600, 660), plan.state.value.draft)
        plan.save()
        await("move") { plan.state.value.notice == "时间已安排" }
        assertEquals(listOf(600, 780), blocks().map { minuteOf(it["startTime"].asString) }.sorted())
    }

    @Test
    fun partialFailureKeepsTheRangesNotSaved() {
        val other = todo("开会")
        backendCall("POST", "todos/$other/schedule-blocks", MobilePlanRules.payload(day, MobilePlanRange(900, 960)), session.account.token)
        val task = todo("写方案")
        val plan = store()
        plan.load()
        await("load") { plan.state.value.ready }
        plan.select(task)
        plan.place(840)
        plan.addSegment()
        // 15:00–16:00 is taken by the other todo's block: the server refuses the second range.
        plan.place(900)
        plan.save()
        await("save") { !plan.state.value.saving && plan.state.value.notice.isNotEmpty() }
        assertTrue(plan.state.value.notice, plan.state.value.notice.startsWith("安排未确认，已保存 1 段"))
        assertEquals(listOf(MobilePlanRange(900, 960)), plan.state.value.pending)
        assertEquals(task, plan.state.value.selectedId)
        assertEquals(2, blocks().size)
    }
}
