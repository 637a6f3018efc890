/*
 * The todo list (TodoScreen with the view model it builds itself) against the stand-in, logged in
 * as the app restores a session. Through the screen until the todo_tools route is reachable from
 * MainActivity.
 */
package com.almevio.android.ui.todo

import com.almevio.android.ComposeHostRule
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performSemanticsAction
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class TodoScreenTest {
    @get:Rule(order = 0)
    val session = LoggedInRule()

    @get:Rule(order = 1) val host = ComposeHostRule()

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val today = LocalDate.now().toString()
    private var calendarOpened = 0

    private fun post(path: String, body: Map<String, Any?>) = backendCall("POST", path, body, session.account.token).asJsonObject
    private fun todos() = backendCall("GET", "todos", token = session.account.token).asJsonArray.map { it.asJsonObject }
    private fun todo(title: String): JsonObject = todos().first { it["title"].asString == title }

    private fun open() {
        compose.setContent { TodoScreen(onNavigateToTimelineCalendar = { calendarOpened++ }) }
        compose.waitUntil(5000) { compose.onAllNodesWithTextCount("今日待办") > 0 }
        compose.waitForIdle()
    }

    /** Clicks through the semantics action: sheet content may lie outside the visible window. */
    private fun SemanticsNodeInteraction.tap() {
        performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    private fun waitText(text: String) = compose.waitUntil(5000) { compose.onAllNodesWithTextCount(text) > 0 }

    private fun menu(item: String) {
        compose.onNodeWithContentDescription("菜单").performClick()
        compose.waitForIdle()
        compose.onNodeWithText(item).performClick()
        compose.waitForIdle()
    }

    @Test
    fun openLoadsTodosCategoriesStatsAndCancelsOverdue() {
        post("todos", mapOf("title" to "写周报", "taskDate" to today))
        post("todos", mapOf("title" to "过期事项", "taskDate" to LocalDate.now().minusDays(2).toString(), "status" to "pending"))
        post("inbox/categories", mapOf("name" to "工作"))
        open()
        waitText("写周报")
        compose.waitUntil(5000) { todo("过期事项")["status"].asString == "cancelled" }
        compose.onNodeWithContentDescription("菜单").performClick()
        waitText("工作")
    }

    @Test
    fun sideMenuSwitchesTabsAndCalendarLeaves() {
        post("todos", mapOf("title" to "收集的想法"))
        open()
        assertEquals(0, compose.onAllNodesWithTextCount("收集的想法"))
        menu("收集箱")
        waitText("收集的想法")
        compose.onAllNodesWithText("收集箱").onFirst().assertExists()
        menu("历史")
        waitText("没有历史记录")
        menu("日历")
        assertEquals(1, calendarOpened)
    }

    @Test
    fun filterSearchAndViewToggle() {
        post("todos", mapOf("title" to "跑步", "taskDate" to today, "status" to "completed"))
        post("todos", mapOf("title" to "做饭", "taskDate" to today))
        open()
        waitText("做饭")
        compose.onAllNodesWithText("已完成").onFirst().performClick()
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodesWithTextCount("做饭"))
        assertEquals(1, compose.onAllNodesWithTextCount("跑步"))
        compose.onAllNodesWithText("全部").onFirst().performClick()
        compose.onNodeWithContentDescription("搜索").performClick()
        compose.onNode(hasSetTextAction() and hasText("搜索")).performTextInput("做")
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodesWithTextCount("跑步"))
        compose.onNodeWithContentDescription("切换视图").performClick()
        compose.waitForIdle()
        assertEquals(1, compose.onAllNodesWithTextCount("做饭"))
    }

    @Test
    fun createTodoListsItAndRefusesEmptyTitle() {
        open()
        compose.onNodeWithContentDescription("新建待办").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("保存").assertIsNotEnabled()
        compose.onNode(hasSetTextAction() and hasText("准备做什么？")).performTextInput("新的待办")
        compose.onNodeWithText("保存").tap()
        waitText("新的待办")
        compose.waitUntil(5000) { todos().any { it["title"].asString == "新的待办" && it["taskDate"].asString == today } }
    }

    @Test
    fun editAndDeleteTodo() {
        post("todos", mapOf("title" to "旧标题", "taskDate" to today))
        open()
        waitText("旧标题")
        compose.onNodeWithText("旧标题").performClick()
        compose.waitForIdle()
        compose.onAllNodesWithText("进行中").onLast().tap()
        compose.onNodeWithText("重要紧急").tap()
        compose.onNodeWithText("保存").tap()
        compose.waitUntil(5000) { todo("旧标题")["status"].asString == "in-progress" }
        val saved = todo("旧标题")
        assertEquals(1, saved["priority"].asInt)
        assertTrue(saved["isImportant"].asBoolean)
        waitText("旧标题")
        compose.onNodeWithText("旧标题").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("删除待办").tap()
        compose.waitUntil(5000) { todos().none { it["title"].asString == "旧标题" } }
    }

    @Test
    fun statsDialogCountsLoadedTodos() {
        post("todos", mapOf("title" to "甲", "taskDate" to today, "status" to "completed"))
        post("todos", mapOf("title" to "乙", "taskDate" to today))
        open()
        waitText("乙")
        menu("统计")
        waitText("待办统计")
        compose.onNodeWithText("完成率 50%").assertExists()
    }

    @Test
    fun listAddsSubtaskPostponesAndOpensFocus() {
        post("todos", mapOf("title" to "整理文件", "taskDate" to today))
        open()
        waitText("整理文件")
        compose.onNodeWithContentDescription("切换视图").performClick()
        compose.onNodeWithContentDescription("添加子任务").tap()
        compose.onNode(hasSetTextAction() and hasText("输入子任务标题...")).performTextInput("扫描合同")
        compose.onNodeWithText("添加").tap()
        compose.waitUntil(5000) { todos().any { it["title"].asString == "扫描合同" && it["parentId"].asInt == todo("整理文件")["id"].asInt } }
        compose.waitUntil(5000) { compose.onAllNodes(hasContentDescription("专注模式")).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasContentDescription("专注模式")).onFirst().tap()
        waitText("开始专注")
        compose.onNodeWithContentDescription("返回").tap()
        compose.onAllNodes(hasContentDescription("顺延")).onFirst().tap()
        compose.onNodeWithText("顺延到明天").tap()
        compose.waitUntil(5000) { todo("整理文件")["taskDate"].asString == LocalDate.now().plusDays(1).toString() }
    }

    @Test
    fun inboxCategoriesAddSelectDelete() {
        open()
        compose.onNodeWithContentDescription("菜单").performClick()
        compose.onNode(hasSetTextAction() and hasText("新分类")).performTextInput("学习")
        compose.onNodeWithContentDescription("添加分类").tap()
        waitText("学习")
        compose.waitUntil(5000) { backendCall("GET", "inbox/categories", token = session.account.token).asJsonObject["categories"].asJsonArray.size() == 1 }
        compose.onNodeWithText("学习").tap()
        compose.onNodeWithText("学习").assertIsSelected()
        compose.onNodeWithContentDescription("删除分类学习").tap()
        compose.waitUntil(5000) { backendCall("GET", "inbox/categories", token = session.account.token).asJsonObject["categories"].asJsonArray.size() == 0 }
    }

    @Test
    fun weekViewDropWritesDateOrStatusNotTitle() {
        val id = post("todos", mapOf("title" to "周计划", "taskDate" to today))["id"].asInt
        var drop: ((com.almevio.android.data.model.Todo, String?, com.almevio.android.data.model.TodoStatus?) -> Unit)? = null
        compose.setContent {
            val context = androidx.compose.ui.platform.LocalContext.current
            val viewModel = androidx.compose.runtime.remember { com.almevio.android.viewmodel.TodoViewModel(context) }
            drop = rememberUpdateTodoAction(viewModel)
        }
        compose.waitForIdle()
        val target = com.almevio.android.data.model.Todo(id = id, title = "周计划")
        val tomorrow = LocalDate.now().plusDays(1).toString()
        drop!!(target, tomorrow, null)
        compose.waitUntil(5000) { todo("周计划")["taskDate"].asString == tomorrow }
        drop!!(target, null, com.almevio.android.data.model.TodoStatus.IN_PROGRESS)
        compose.waitUntil(5000) { todo("周计划")["status"].asString == "in-progress" }
        assertEquals(tomorrow, todo("周计划")["taskDate"].asString)
    }

    @Test
    fun weekRangeFromSideMenu() {
        open()
        menu("本周")
        waitText("本周待办")
    }

    @Test
    fun toggleCompleteCyclesPendingInProgressCompleted() {
        val id = post("todos", mapOf("title" to "打卡", "taskDate" to today))["id"].asInt
        var viewModel: com.almevio.android.viewmodel.TodoViewModel? = null
        compose.setContent {
            val context = androidx.compose.ui.platform.LocalContext.current
            viewModel = androidx.compose.runtime.remember { com.almevio.android.viewmodel.TodoViewModel(context) }
        }
        compose.waitForIdle()
        viewModel!!.toggleTodoComplete(com.almevio.android.data.model.Todo(id = id, title = "打卡"))
        compose.waitUntil(5000) { todo("打卡")["status"].asString == "in-progress" }
        viewModel!!.toggleTodoComplete(com.almevio.android.data.model.Todo(id = id, title = "打卡", status = com.almevio.android.data.model.TodoStatus.IN_PROGRESS))
        compose.waitUntil(5000) { todo("打卡")["status"].asString == "completed" }
        assertEquals(100, todo("打卡")["progress"].asInt)
        viewModel!!.toggleTodoComplete(com.almevio.android.data.model.Todo(id = id, title = "打卡", status = com.almevio.android.data.model.TodoStatus.CANCELLED))
        compose.waitUntil(5000) { todo("打卡")["status"].asString == "pending" }
    }
}
