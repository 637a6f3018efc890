/*
 * The task detail (MobileTaskDetailScreen) from MainActivity, the jobs TaskDetailTest leaves:
 * subtasks toggled and opened, tags, the field sheet's span, time plan and colour, and a linked
 * record added with 补一条. Each check reads the stand-in's stored rows.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.almevio.android.DIALOG_TEXT_QUALIFIERS
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.stub.Account
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import com.almevio.android.ui.settings.openTab
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.time.Instant
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class TaskDetailFieldsTest {
    @get:Rule(order = 0) val session = LoggedInRule("详情字段")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val store get() = session.server.store
    private val account: Account get() = synchronized(store) { store.accounts.first { it.email == session.account.email } }
    private val today = LocalDate.now().toString()

    private fun todo(title: String, parentId: Int? = null): JsonObject = synchronized(store) {
        JsonObject().apply {
            addProperty("id", store.nextId())
            addProperty("title", title)
            addProperty("status", "pending")
            addProperty("taskDate", today)
            addProperty("parentId", parentId)
            addProperty("createdAt", Instant.now().toString())
            account.table("todos") += this
        }
    }

    private fun field(title: String, name: String): String? = synchronized(store) {
        account.table("todos").firstOrNull { it["title"].asString == title }?.get(name)?.takeUnless { it.isJsonNull }?.toString()?.trim('"')
    }

    private fun waitFor(text: String) = compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithTextCount(text, substring = true) > 0 }

    private fun waitStored(check: () -> Boolean) {
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); check() }
        Thread.sleep(300)
        compose.waitForIdle()
    }

    /** Past the new account's scene prompt, the 待办 tab, a tap on the task's row. */
    private fun openTask(title: String) {
        compose.openTab(session, "待办")
        waitFor(title)
        // The card's own click: its centre may fall on the subtask list it shows.
        compose.onNodeWithText(title).performSemanticsAction(SemanticsActions.OnClick)
        waitFor("做这件事的记录")
    }

    @Test
    fun subtaskIsToggledThenOpened() {
        val parent = todo("搬家")
        todo("打包书", parent["id"].asInt)
        openTask("搬家")
        waitFor("子任务 0/1")
        // The board's card behind the detail shows the subtask too: the detail's is the last.
        compose.onAllNodes(isToggleable() and hasAnySibling(hasText("打包书"))).onLast().performClick()
        waitStored { field("打包书", "status") == "completed" }
        waitFor("子任务 1/1")
        // The subtask opens in its own detail, over this one.
        compose.onAllNodesWithText("打包书").onLast().performClick()
        waitFor("子任务 0/0")
    }

    /** At 320dp: wider, a dialog with a focused text field never lets Compose idle (robolectric#8460). */
    @Test
    @Config(qualifiers = DIALOG_TEXT_QUALIFIERS)
    fun tagsTimePlanSpanAndColour() {
        backendCall("PUT", "auth/profile", mapOf("settings" to mapOf("customTags" to listOf("学习"))), token = session.account.token)
        todo("背单词")
        openTask("背单词")

        compose.onAllNodesWithText("选择标签")[0].performClick()
        compose.onNodeWithTag("task-tag-choice-学习").performClick()
        compose.onNodeWithText("确定").performClick()
        waitStored { field("背单词", "tags") == "[\"学习\"]" }
        waitFor("1 个标签")

        // Time plan typed as a range, then cleared.
        compose.onNodeWithText("时间安排").performScrollTo().performClick()
        compose.onNodeWithTag("schedule-range").performTextInput("09:00-10:30")
        compose.onNodeWithText("保存时间").performClick()
        waitStored { field("背单词", "scheduledTime") == "09:00-10:30" && field("背单词", "plannedEndTime") != null }
        waitFor("09:00-10:30")
        // 清除时间 clears the three time fields on the stand-in too.
        compose.onNodeWithText("清除时间").performScrollTo().performClick()
        compose.onAllNodesWithText("清除时间").onLast().performClick()
        waitStored { field("背单词", "scheduledTime") == null && field("背单词", "plannedStartTime") == null }
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("09:00-10:30", substring = true) == 0 }
        // 晚上12点 is midnight, not noon.
        compose.onNodeWithText("时间安排").performScrollTo().performClick()
        compose.onNodeWithTag("schedule-range").performTextInput("晚上12点")
        compose.onNodeWithText("保存时间").performClick()
        waitStored { field("背单词", "scheduledTime") == "00:00" }

        // Then a span: the 跨天待定 switch over the default three days.
        compose.onNodeWithText("日期").performScrollTo().performClick()
        compose.onNode(isToggleable() and hasAnySibling(hasText("跨天待定（时间待定）"))).performClick()
        compose.onNodeWithText("保存").performClick()
        waitStored { field("背单词", "scheduledTime") == "span:$today..${LocalDate.now().plusDays(2)}" }

        compose.onNodeWithText("便签颜色").performScrollTo().performClick()
        compose.onNodeWithText("绿色").performClick()
        waitStored { field("背单词", "noteColor") == "green" }
    }

    @Test
    fun linkedRecordIsAdded() {
        val id = todo("读论文")["id"].asInt
        openTask("读论文")
        waitFor("还没有记录")
        compose.onNodeWithText("补一条").performScrollTo().performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasTestTag("record-sheet-content")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("保存记录").performClick()
        compose.waitUntil(10_000) {
            ShadowLooper.idleMainLooper()
            synchronized(store) { account.table("records").any { it["todoId"]?.asInt == id } }
        }
        waitFor("1 条")
        assertEquals("读论文", synchronized(store) { account.table("records").single()["content"].asString })
    }
}
