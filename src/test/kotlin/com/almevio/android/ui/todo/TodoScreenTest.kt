/*
 * The todo list (route todo_tools: TodoScreen with the view model it builds itself) against the
 * stand-in, logged in as the app restores a session. From MainActivity as the app reaches it: the
 * 待办 tab's menu, 清单 / 项目. The view-model rules that the list's drop and toggle rest on are in
 * TodoRulesTest.
 */
package com.almevio.android.ui.todo

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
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
import com.almevio.android.MainActivity
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.ui.workspace.MobileSceneViewModel
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import org.robolectric.shadows.ShadowLooper
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.DayOfWeek
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class TodoScreenTest {
    @get:Rule(order = 0)
    val session = LoggedInRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val today = LocalDate.now().toString()

    private fun post(path: String, body: Map<String, Any?>) = backendCall("POST", path, body, session.account.token).asJsonObject
    private fun todos() = backendCall("GET", "todos", token = session.account.token).asJsonArray.map { it.asJsonObject }
    private fun todo(title: String): JsonObject = todos().first { it["title"].asString == title }

    /** Past the new account's scene prompt, the 待办 tab, then its menu's 清单 / 项目. */
    private fun open(title: String = "今日待办", viaInbox: Boolean = false) {
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount("今日记录") > 0 }
        compose.waitUntil(15_000) { session.account.token in MobileSceneViewModel.promptChecked }
        compose.waitForIdle()
        if (compose.onAllNodesWithTextCount("选择场景") > 0) compose.onNodeWithText("返回").performClick()
        if (viaInbox) menu("收集箱")
        else compose.onNode(hasText("待办") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)).performClick()
        // The board's header menu (the home top bar with its own 菜单 has left with the tab switch).
        compose.waitUntil(5000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithTextCount("同步状态") == 0 && compose.onAllNodes(hasContentDescription("菜单")).fetchSemanticsNodes().size == 1 }
        compose.waitForIdle()
        menu("清单 / 项目")
        compose.waitUntil(5000) { compose.onAllNodesWithTextCount(title) > 0 }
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
        compose.onNodeWithText(item).performSemanticsAction(SemanticsActions.OnClick)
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
        waitText("加待办")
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
    fun secondSaveTapWhileTheFirstCreateRunsStoresOneTodo() {
        // The app's requests share one OkHttp dispatcher (MobileNoticeRequests' client); a create
        // counts as running from the tap until its reply is in.
        val http = (MobileNoticeRequests::class.java.getDeclaredField("client").apply { isAccessible = true }.get(MobileNoticeRequests) as okhttp3.OkHttpClient).dispatcher
        open()
        compose.onNodeWithContentDescription("新建待办").performClick()
        compose.waitForIdle()
        compose.onNode(hasSetTextAction() and hasText("准备做什么？")).performTextInput("只存一次")
        // The stand-in answers each request under its store's lock: held here, the first create
        // stays running (the sheet shows 保存中…) while 保存 is tapped again.
        synchronized(session.server.store) {
            compose.onNodeWithText("保存").tap()
            compose.waitUntil(5000) { compose.onAllNodesWithTextCount("保存中…") > 0 }
            compose.onNodeWithText("保存").tap()
        }
        compose.waitUntil(5000) { ShadowLooper.idleMainLooper(); http.runningCallsCount() + http.queuedCallsCount() == 0 }
        assertEquals(1, todos().count { it["title"].asString == "只存一次" })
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

    /** Confirms the platform picker the last tap opened (date or time), as its OK button does. */
    private fun confirmPicker(set: (android.app.Dialog) -> Unit) {
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog
        set(dialog)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        compose.waitForIdle()
    }

    @Test
    fun editTitleTagsDateColourProgressPlannedTimeAndRepeat() {
        post("todos", mapOf("title" to "草稿", "taskDate" to today))
        val day = LocalDate.now().plusDays(3)
        open()
        waitText("草稿")
        compose.onNodeWithText("草稿").performClick()
        compose.waitForIdle()
        compose.onNode(hasSetTextAction() and hasText("草稿")).performTextReplacement("定稿")
        compose.onNode(hasSetTextAction() and hasText("标签（空格分隔）")).performTextReplacement("工作 #紧急")
        compose.onNodeWithText("选日期").tap()
        confirmPicker { (it as android.app.DatePickerDialog).updateDate(day.year, day.monthValue - 1, day.dayOfMonth) }
        // The second swatch (绿色): swatches are the sheet's clickables whose only text is empty.
        compose.onAllNodes(hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Text, listOf(AnnotatedString(""))))[1].tap()
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(40f) }
        compose.onNodeWithText("\u5f00\u59cb\u65f6\u95f4").tap()
        confirmPicker { (it as android.app.TimePickerDialog).updateTime(9, 30) }
        compose.onNodeWithText("\u7ed3\u675f\u65f6\u95f4").tap()
        confirmPicker { (it as android.app.TimePickerDialog).updateTime(10, 15) }
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)).tap()
        compose.onNodeWithText("工作日").tap()
        compose.onNodeWithText("永不结束").tap()
        confirmPicker { (it as android.app.DatePickerDialog).updateDate(2027, 5, 30) }
        compose.onNodeWithText("保存").tap()
        compose.waitUntil(5000) { todos().any { it["title"].asString == "定稿" } }
        val saved = todo("定稿")
        assertEquals("[\"工作\",\"紧急\"] ${day} green 40 09:30-10:15", "${saved["tags"]} ${saved["taskDate"].asString} ${saved["noteColor"].asString} ${saved["progress"].asInt} ${saved["plannedStartTime"].asString}-${saved["plannedEndTime"].asString}")
        assertEquals("true weekly [1,2,3,4,5] 2027-06-30", "${saved["isRecurring"]} ${saved["repeatType"].asString} ${saved["repeatDays"]} ${saved["repeatEndDate"].asString}")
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
    fun inboxPresetOpensOnTheInboxTab() {
        post("todos", mapOf("title" to "收集的想法"))
        // The home side menu's 收集箱 presets the inbox, as TodoNavigate does; the list opens on it.
        open(title = "收集箱", viaInbox = true)
        waitText("收集的想法")
    }

    @Test
    fun weekRangeFromSideMenu() {
        open()
        menu("本周")
        waitText("本周待办")
    }

    @Test
    fun inboxCategoryChipFiltersTheList() {
        val work = post("inbox/categories", mapOf("name" to "工作"))["category"].asJsonObject["id"].asInt
        post("todos", mapOf("title" to "写方案", "categoryId" to work))
        post("todos", mapOf("title" to "买牛奶"))
        open()
        menu("收集箱")
        waitText("买牛奶")
        // The inbox's chip row (the drawer's row of the same name is a tab, not a checkbox); the
        // categories are read beside the todos, so the chip may land after the list.
        val chip = hasText("工作") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Checkbox)
        compose.waitUntil(5000) { compose.onAllNodes(chip).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(chip).tap()
        assertEquals(0, compose.onAllNodesWithTextCount("买牛奶"))
        assertEquals(1, compose.onAllNodesWithTextCount("写方案"))
    }

    @Test
    fun todaySortNewestCreatedReordersTheList() {
        post("todos", mapOf("title" to "旧的要紧", "taskDate" to today, "priority" to 1, "createdAt" to "2026-01-01T08:00:00Z"))
        post("todos", mapOf("title" to "新的次要", "taskDate" to today, "priority" to 3, "createdAt" to "2026-02-01T08:00:00Z"))
        open()
        waitText("新的次要")
        compose.onNodeWithContentDescription("切换视图").performClick()
        compose.waitForIdle()
        fun top(title: String) = compose.onNodeWithText(title).fetchSemanticsNode().boundsInRoot.top
        // Today's default, 按优先级: priority 1 first; 最新创建: the newer one first.
        assertTrue(top("旧的要紧") < top("新的次要"))
        compose.onNodeWithText("按优先级").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("最新创建").tap()
        assertTrue(top("新的次要") < top("旧的要紧"))
    }

    @Test
    fun cardSkinTakesEffectAndStaysAcrossViewToggle() {
        post("todos", mapOf("title" to "贴便签", "taskDate" to today))
        open()
        waitText("贴便签")
        fun titleColor(): Color {
            val layouts = mutableListOf<TextLayoutResult>()
            compose.onNodeWithText("贴便签", useUnmergedTree = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
            return layouts.first().layoutInput.style.color
        }
        assertEquals(Color.Black, titleColor())
        compose.onNodeWithContentDescription("卡片主题").performClick()
        compose.waitForIdle()
        waitText("选择主题")
        // The sheet's list may show only its first options in this window: scroll to the skin.
        compose.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("默认主题"))).performScrollToNode(hasText("霓虹夜色"))
        compose.onNodeWithText("霓虹夜色").tap()
        assertEquals(Color.White, titleColor())
        // The skin is held by the screen: list and back to cards keeps it.
        compose.onNodeWithContentDescription("切换视图").performClick()
        compose.waitForIdle()
        compose.onNodeWithContentDescription("切换视图").performClick()
        compose.waitForIdle()
        assertEquals(Color.White, titleColor())
    }

    /** The 待办 tab's week range in its gantt view, moved on to next week. */
    private fun openNextWeekGantt() {
        open()
        menu("本周")
        compose.waitUntil(5000) { compose.onAllNodes(hasContentDescription("甘特图视图")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("甘特图视图").performClick()
        compose.onNodeWithContentDescription("下一周").performClick()
    }

    /** Long-presses the card [title] and drops it on the [zone] section of the [day] column. */
    private fun dragTo(title: String, day: String, zone: String) {
        // The row (the drag's ghost shows the title too, without a click action).
        val row = compose.onNode(hasText(title) and hasClickAction())
        val from = row.fetchSemanticsNode().boundsInRoot.center
        // Long press: the drag starts and every day's empty sections open as drop zones.
        row.performTouchInput { down(center) }
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForIdle()
        // The zone is aimed at its label: the first one below the day's header in that column (the
        // footer chip lies further down).
        val header = compose.onNodeWithText(day, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot.center
        val halfColumn = with(compose.density) { 65.dp.toPx() }
        val target = compose.onAllNodesWithText(zone, useUnmergedTree = true).fetchSemanticsNodes()
            .map { it.boundsInRoot.center }.filter { kotlin.math.abs(it.x - header.x) < halfColumn && it.y > header.y }.minBy { it.y }
        row.performTouchInput {
            repeat(10) { moveBy((target - from) / 10f) }
            up()
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h720dp") // a day's 进行中 zone inside the window
    fun weekGanttDragToAnotherDaysInProgressZoneChangesDateAndStatus() {
        // Next week, so the open's overdue cancel leaves it pending; its Monday and Tuesday columns are on screen.
        val monday = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(1)
        post("todos", mapOf("title" to "拖我", "taskDate" to monday.toString()))
        openNextWeekGantt()
        waitText("拖我")
        // Tuesday's 进行中 zone.
        dragTo("拖我", "周二", "进行中")
        compose.waitUntil(5000) { todo("拖我")["taskDate"].asString == monday.plusDays(1).toString() }
        assertEquals("in-progress", todo("拖我")["status"].asString)
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h720dp")
    fun weekGanttDropAfterScrollingTheWeekLandsOnTheVisibleDay() {
        // Monday's card makes its 未开始 zone tall; scrolled to the week's end, Monday's column is
        // gone and Saturday's 未开始 lies where Monday's was.
        val monday = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(1)
        post("todos", mapOf("title" to "周一事", "taskDate" to monday.toString()))
        post("todos", mapOf("title" to "拖我", "taskDate" to monday.plusDays(6).toString()))
        openNextWeekGantt()
        waitText("周一事")
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("周一"))).performScrollToIndex(6)
        waitText("拖我")
        dragTo("拖我", "周六", "未开始")
        compose.waitUntil(5000) { todo("拖我")["taskDate"].asString != monday.plusDays(6).toString() }
        assertEquals(monday.plusDays(5).toString(), todo("拖我")["taskDate"].asString)
    }
}
