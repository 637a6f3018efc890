/*
 * The task detail (MobileTaskDetailScreen) from MainActivity, logged in as the app restores a
 * session: the 待办 tab, a tap on the task. Each check reads the stand-in's stored rows, so it
 * fails when a write does not reach the backend.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.stub.Account
import com.almevio.stub.RecordsModule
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
class TaskDetailTest {
    @get:Rule(order = 0) val session = LoggedInRule("详情用户")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val store get() = session.server.store
    private val account: Account get() = synchronized(store) { store.accounts.first { it.email == session.account.email } }
    private val today = LocalDate.now().toString()

    private fun todo(title: String, day: String?): JsonObject = synchronized(store) {
        JsonObject().apply {
            addProperty("id", store.nextId())
            addProperty("title", title)
            addProperty("status", "pending")
            addProperty("taskDate", day)
            addProperty("createdAt", Instant.now().toString())
            account.table("todos") += this
        }
    }

    private fun stored(title: String): JsonObject? = synchronized(store) { account.table("todos").firstOrNull { it["title"].asString == title } }

    private fun field(title: String, name: String): String? = stored(title)?.get(name)?.takeUnless { it.isJsonNull }?.asString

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
        compose.onNodeWithText(title).performClick()
        waitFor("做这件事的记录")
    }

    @Test
    fun editsTextStatusSubtasksAndDeletesTheTask() {
        todo("写方案", today)
        openTask("写方案")

        // Title and note are saved when the field loses focus.
        compose.onNodeWithTag("task-detail-title").performTextReplacement("写方案初稿")
        compose.onNodeWithTag("task-detail-note").performTextInput("周五前")
        compose.onNodeWithTag("task-detail-title").performClick()
        waitStored { field("写方案初稿", "description") == "周五前" }

        compose.onAllNodesWithText("进行中").onLast().performClick()
        waitStored { field("写方案初稿", "status") == "in-progress" }

        // A subtask added, then deleted after both confirmations.
        compose.onNodeWithTag("task-detail-new-child").performTextInput("查资料")
        // A tap is ignored while the status write still holds the task busy: tap until it is stored.
        waitStored {
            if (stored("查资料") == null) compose.onNodeWithContentDescription("添加子任务").performSemanticsAction(SemanticsActions.OnClick)
            field("查资料", "parentId") == field("写方案初稿", "id")
        }
        waitFor("子任务 0/1")
        compose.onNodeWithContentDescription("删除 查资料").performClick()
        compose.onNodeWithText("删除").performClick()
        compose.onAllNodesWithText("删除").onLast().performClick()
        waitStored { stored("查资料") == null }

        compose.onNodeWithText("删除这个待办").performScrollTo().performClick()
        compose.onAllNodesWithText("删除").onLast().performClick()
        waitStored { stored("写方案初稿") == null }
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("做这件事的记录") == 0 }
    }

    @Test
    fun fieldsPinMoveAndLinkedRecords() {
        val task = todo("练口语", LocalDate.now().plusDays(1).toString())
        val id = task["id"].asInt
        // 101 linked records: the first page holds 100, 加载更多 brings the last.
        synchronized(store) {
            repeat(101) { i ->
                val start = Instant.now().minusSeconds(3_600L * (i + 2))
                RecordsModule.create(session.server, account, JsonObject().apply {
                    addProperty("startTime", start.toString())
                    addProperty("endTime", start.plusSeconds(1_800).toString())
                    addProperty("content", "口语练习$i")
                    addProperty("todoId", id)
                })
            }
        }
        openTaskOnDay("练口语")
        waitFor("100 条")
        compose.onNodeWithText("加载更多关联记录").performScrollTo().performClick()
        waitFor("101 条")

        // The priority sheet, then pin and move to today from the menu.
        compose.onNodeWithText("优先级").performScrollTo().performClick()
        compose.onNodeWithText("高 · 重要且紧急").performClick()
        waitStored { field("练口语", "priority") == "1" && field("练口语", "isImportant") == "true" }
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("置顶待办").performClick()
        waitStored { field("练口语", "isPinned") == "true" }
        // Repeat on, then off: the series is stopped through end-recurrence first.
        compose.onNodeWithText("重复").performScrollTo().performClick()
        compose.onNodeWithText("每天").performClick()
        compose.onNodeWithText("保存重复规则").performClick()
        waitStored { field("练口语", "isRecurring") == "true" }
        compose.onNodeWithText("重复").performScrollTo().performClick()
        compose.onNodeWithText("不重复").performClick()
        compose.onNodeWithText("保存重复规则").performClick()
        waitStored { field("练口语", "isRecurring") == "false" && field("练口语", "repeatEndDate") != null }
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("移到今天").performClick()
        waitStored { field("练口语", "taskDate") == today }
    }

    /** The task is tomorrow's: the board's next day, then the row. */
    private fun openTaskOnDay(title: String) {
        compose.openTab(session, "待办")
        waitFor("今天要做")
        compose.onNodeWithContentDescription("后一天").performClick()
        waitFor(title)
        compose.onNodeWithText(title).performClick()
        waitFor("做这件事的记录")
    }
}
