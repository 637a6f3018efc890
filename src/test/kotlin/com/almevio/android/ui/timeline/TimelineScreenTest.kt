/*
 * The timeline tools screen (routes timeline / timeline_tools) against the stand-in: views and
 * modes, quick add on the hour grid, planned-todo edit and delete, record delete, the month
 * picker and the contribution grid's day detail. From MainActivity, reached as the app reaches it:
 * home 更多 → Record tools → 日历视图 → the native entry (native-calendar). The search with its
 * statistics shows only on timeline_tools, which no row opens yet: it is in TimelineRoutesTest.
 * The quick-add and plan dialogs hold text fields, so the window keeps the dialog-safe width.
 */
package com.almevio.android.ui.timeline

import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.almevio.android.DIALOG_TEXT_QUALIFIERS
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.data.repository.TodoRepository
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ui.workspace.MobileSceneViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@org.robolectric.annotation.Config(qualifiers = DIALOG_TEXT_QUALIFIERS)
class TimelineScreenTest {
    @get:Rule(order = 0) val session = LoggedInRule("时间")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so every access builds a new repository.
     */
    private val records get() = RecordRepository(context)
    private val todos get() = TodoRepository(context)
    /**
     * Fixed once, when the class is constructed, as today's date in the default time zone. The
     * seeded items and the record queries all use this one day.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    /**
     * Builds a local ISO time with the current zone offset; in a +08:00 zone, "09:00" becomes
     * todayT09:00:00+08:00. With the XXX pattern, a zero offset is written as Z.
     */
    private fun at(clock: String) = "${today}T$clock:00" + SimpleDateFormat("XXX", Locale.US).format(Date())

    private fun seed(): Int = runBlocking {
        records.createRecord(TimeRecord(date = today, content = "晨读", tags = listOf("学习"), startTime = at("09:00"), endTime = at("10:00"))).getOrThrow()
        todos.createTodo(CreateTodoRequest(title = "写方案", taskDate = today, plannedStartTime = at("14:00"), plannedEndTime = at("15:00"))).getOrThrow().id!!
    }

    private fun open() {
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("今日记录") > 0 }
        compose.waitUntil(10_000) { session.account.token in MobileSceneViewModel.promptChecked }
        compose.waitForIdle()
        // The scene prompt appears only for some sessions; when it does, 返回 dismisses it before
        // the 更多 menu is opened.
        if (compose.onAllNodesWithTextCount("选择场景") > 0) compose.onNodeWithText("返回").performClick()
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("Record tools").performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("日历视图"))
        // hasClickAction picks the tappable row, because a label without a click action can share
        // the same text.
        compose.onNode(hasText("日历视图") and hasClickAction()).performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("原生入口")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("原生入口").performClick()
        // The 选择月份 control is on the timeline screen, so finding it means the screen has loaded.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("选择月份")).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount(text, substring) > 0 }

    /**
     * Reads today's records back through the repository, from the first page with a page size of
     * 100.
     */
    private fun todaysRecords() = runBlocking { records.getRecords(today, today, 100, 1, true).getOrThrow().records }

    @Test
    fun viewsAndModesShowRecordsAndPlannedTodos() {
        seed()
        open()
        waitFor("晨读")
        compose.onNodeWithText("写方案").assertDoesNotExist()
        compose.onNodeWithText("待办").performClick()
        waitFor("写方案")
        compose.onNodeWithText("晨读").assertDoesNotExist()
        compose.onNodeWithText("对比").performClick()
        waitFor("晨读"); waitFor("写方案")

        compose.onNodeWithText("时间轴").performClick()
        compose.onNodeWithText("周").performClick()
        waitFor("晨读")
        compose.onNodeWithText("月").performClick()
        waitFor("晨读")
        // In 对比 the month's cells list the planned todos beside the records.
        compose.onNodeWithText("对比").performClick()
        waitFor("写方案")
        // Taps today's day number in the month view. The header then shows the full date in
        // Chinese format, for example 2月5日 preceded by the year.
        compose.onNodeWithText("${Calendar.getInstance().get(Calendar.DAY_OF_MONTH)}").performClick()
        compose.onNodeWithText(SimpleDateFormat("yyyy年M月d日", Locale.SIMPLIFIED_CHINESE).format(Date())).assertExists()
    }

    @Test
    fun tappingEmptyTimeQuickAddsARecordWithOneTag() {
        seed()
        open()
        waitFor("晨读")
        // One dp per minute from the top of the grid: a tap 200dp down is 03:20.
        compose.onNode(hasScrollAction()).performTouchInput { click(Offset(centerX, 200f * density)) }
        // The dialog opens with a one-hour slot: 03:20 to 04:20.
        waitFor("03:20")
        compose.onNodeWithText("04:20").assertExists()
        compose.onNode(hasSetTextAction() and hasText("记录内容…")).performTextInput("补记睡眠")
        // 学习 is offered as a tag chip because the seeded record uses it, and exactly one tag is
        // selected.
        compose.onNodeWithText("#学习").performClick()
        compose.onNodeWithText("保存").performClick()

        compose.waitUntil(5_000) { todaysRecords().any { it.content == "补记睡眠" } }
        val saved = todaysRecords().first { it.content == "补记睡眠" }
        assertEquals(listOf("学习"), saved.tags)
        // The saved start is converted to the system zone before comparing. LocalTime prints
        // "03:20" when the seconds are zero.
        assertEquals("03:20", java.time.OffsetDateTime.parse(saved.startTime).atZoneSameInstant(java.time.ZoneId.systemDefault()).toLocalTime().toString())
        waitFor("补记睡眠")
    }

    @Test
    fun plannedTodoIsEditedThenDeleted() {
        val id = seed()
        open()
        compose.onNodeWithText("待办").performClick()
        waitFor("写方案")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("写方案"))
        compose.onNodeWithText("写方案").performClick()
        compose.onNodeWithText("编辑计划").assertExists()
        // The edit field starts with the current title, so it is found by that text and replaced.
        compose.onNode(hasSetTextAction() and hasText("写方案")).performTextReplacement("写方案初稿")
        compose.onNodeWithText("保存").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("编辑计划") == 0 }
        waitFor("写方案初稿")
        assertEquals("写方案初稿", runBlocking { todos.getTodos().getOrThrow().todos.first { it.id == id }.title })

        // Invokes the node's click action directly instead of injecting a touch.
        compose.onNodeWithText("写方案初稿").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("删除").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("写方案初稿") == 0 }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertTrue(runBlocking { todos.getTodos().getOrThrow().todos.none { it.id == id } })
    }

    @Test
    fun deletingARecordReloadsWithAToast() {
        seed()
        open()
        waitFor("晨读")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("晨读"))
        compose.onNodeWithText("晨读").performClick()
        compose.onNodeWithText("删除").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("晨读") == 0 }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        // The record no longer comes back from the repository for today.
        assertTrue(todaysRecords().none { it.content == "晨读" })
    }

    @Test
    fun monthPickerMovesToTheChosenDay() {
        open()
        compose.onNodeWithContentDescription("选择月份").performClick()
        compose.onNodeWithContentDescription("上个月").performClick()
        // More than one node may read 15; the last one in tree order is the one tapped.
        compose.onAllNodesWithText("15").onLast().performClick()
        compose.onNodeWithText("确定").performClick()
        // Moves one month back, then sets the day to 15. From any day in March, this expects
        // February 15 in the header.
        val lastMonth15 = Calendar.getInstance().apply { add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 15) }.time
        compose.onNodeWithText(SimpleDateFormat("yyyy年M月d日", Locale.SIMPLIFIED_CHINESE).format(lastMonth15)).assertExists()
    }

    @Test
    fun contributionDayOpensItsDetailWithTheDaysTheme() {
        seed()
        // The theme is stored before launch, so the day detail shows it on first load.
        runBlocking { records.setDayTheme(today, "阅读日").getOrThrow() }
        open()
        waitFor("晨读")
        compose.onNodeWithContentDescription("贡献图").performClick()
        waitFor("年度记录")
        val jan1 = Calendar.getInstance().apply { set(Calendar.DAY_OF_YEAR, 1) }
        // Calendar numbers the weekdays from Sunday = 1 to Saturday = 7, so (d + 5) % 7 places
        // Monday at 0 and Sunday at 6 as the cells ahead of Jan 1. For example, Jan 1 on a
        // Wednesday (4) gives 2, and day-of-year 10 then gives index 11.
        val index = (jan1.get(Calendar.DAY_OF_WEEK) + 5) % 7 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1
        // The grid scrolls sideways; the day's cell is clicked through its semantics action.
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()) and !hasText("关闭"))[index].performSemanticsAction(SemanticsActions.OnClick)
        waitFor("阅读日")
        // The seeded 晨读 is the day's only record, so the detail reads 1 条记录.
        compose.onNodeWithText("1 条记录", substring = true).assertExists()
        compose.onAllNodesWithText("关闭").onFirst().assertExists()
    }
}
