/*
 * The 时间轴 tab (MobileTimelineScreen) against the stand-in: the day's records and timed todos,
 * the hour grid with its now line, shifting and picking the date, the list/grid toggle, opening a
 * record's editor and deleting a record, tap-to-add and a dragged range on the hour grid, search,
 * and a free user's locked days; from MainActivity.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.backendCall
import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.onAllNodesWithTextCount
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith

/**
 * The qualifier fixes a 411×891 dp screen, so every test lays out, scrolls and places touches
 * against the same size.
 */
@RunWith(AndroidJUnit4::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class MobileTimelineScreenTest {
    /**
     * The rules run in order. The session comes first so the seed can use its token, and the
     * compose rule comes last. That way MainActivity starts after 晨读 and 写方案 are already stored,
     * and the first load of the day includes them.
     */
    @get:Rule(order = 0) val session = LoggedInRule("时间用户")
    /** Today's record and timed todo, stored before the app starts. */
    @get:Rule(order = 1) val seed = object : ExternalResource() {
        override fun before() {
            // The 09:00–10:00 record tagged 学习 counts as 1h of the 2h 30m tag total in the search
            // test.
            backendCall("POST", "records", TimeRecord(date = today, content = "晨读", tags = listOf("学习"), startTime = at("09:00"), endTime = at("10:00")), session.account.token)
            backendCall("POST", "todos", CreateTodoRequest(title = "写方案", taskDate = today, plannedStartTime = at("14:00"), plannedEndTime = at("15:00")), session.account.token)
        }
    }
    /**
     * Being order 2, the activity launches only after the seed's before() has posted both items.
     */
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each access builds a fresh RecordRepository on the application context.
     */
    private val records get() = RecordRepository(context)
    /**
     * Today's date in yyyy-MM-dd, in the default time zone.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    /**
     * Appends the zone offset as it is now, such as +08:00, or Z at zero offset. For example,
     * at("09:00") gives today's date, then T09:00:00, then that offset.
     */
    private fun at(clock: String) = "${today}T$clock:00" + SimpleDateFormat("XXX", Locale.US).format(Date())
    /**
     * LocalDate.toString yields yyyy-MM-dd, the form that java.sql.Date.valueOf parses further
     * down.
     */
    private fun daysAgo(n: Int) = java.time.LocalDate.now().minusDays(n.toLong()).toString()

    /** Starts the app signed in and opens the 时间轴 tab as a user does. */
    private fun open() {
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("今日记录") > 0 }
        // Waits until the session token is in MobileSceneViewModel.promptChecked and the UI is
        // idle. Only then does the 选择场景 check below look at the screen.
        compose.waitUntil(10_000) { session.account.token in MobileSceneViewModel.promptChecked }
        compose.waitForIdle()
        // If the 选择场景 screen is showing, 返回 dismisses it before the tab is used.
        if (compose.onAllNodesWithTextCount("选择场景") > 0) compose.onNodeWithText("返回").performClick()
        // Requiring the Selected key picks the bottom tab item rather than any other node that
        // reads 时间轴.
        compose.onNode(hasText("时间轴") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)).performClick()
    }

    private fun waitFor(text: String) = compose.waitUntil(5_000) { compose.onAllNodesWithTextCount(text) > 0 }

    @Test
    fun dayShowsRecordsAndTodosOnListAndHourGrid_andTheDateShifts() {
        open()
        waitFor("晨读")
        // The day's todos are read beside its records, so they may land after 晨读 shows.
        compose.waitUntil(5_000) { runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText("写方案")) }.isSuccess }
        compose.onNodeWithText("计划 · 待办").assertExists()

        // The hour grid, with the now line on today.
        compose.onNodeWithText("横").performClick()
        // 横 switches to the hour grid. Scrolling to its hint text brings the grid on screen.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("长按空白处拖选时段，松手记一笔"))
        compose.onNodeWithTag("timeline-now-line").assertExists()
        // 文 returns to the list view, where the › button is looked for next.
        compose.onNodeWithText("文").performClick()

        compose.onNode(hasScrollAction()).performScrollToNode(hasText("›"))
        compose.onNodeWithText("›").performClick()
        // One day ahead the header reads 明天, and 晨读 is gone because it was seeded for today only.
        waitFor("明天")
        compose.onNodeWithText("晨读").assertDoesNotExist()
        compose.onNodeWithText("回到今天").performClick()
        waitFor("晨读")
        compose.onNodeWithText("今天").assertExists()

        // The calendar button picks a day of the month.
        val picked = java.time.LocalDate.now().let { it.withDayOfMonth(if (it.dayOfMonth > 2) 1 else 15) }
        compose.onNodeWithContentDescription("选择日期").performClick()
        // Date picker day cells are matched by a substring of the long date in the default locale,
        // plus a click action.
        compose.onNode(hasText(java.time.format.DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.getDefault()).format(picked), substring = true) and hasClickAction()).performClick()
        compose.onNodeWithText("确定").performClick()
        // After confirming, the header shows the picked day as M月d日.
        waitFor(SimpleDateFormat("M月d日", Locale.SIMPLIFIED_CHINESE).format(java.sql.Date.valueOf(picked.toString())))
        compose.onNodeWithText("晨读").assertDoesNotExist()
    }

    @Test
    fun tappingARecordOpensItsEditor_andLongPressDeletesIt() {
        open()
        waitFor("晨读")
        compose.onNodeWithText("晨读").performClick()
        waitFor("编辑记录")
        compose.onNodeWithContentDescription("返回").performClick()
        // The editor must close before the long press, or the press would land behind it.
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("编辑记录") == 0 }

        compose.onNodeWithText("晨读").performTouchInput { longClick() }
        compose.onNodeWithText("删除").performClick()
        compose.onNodeWithText("删除这条记录？").assertExists()
        compose.onNodeWithText("删除").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("晨读") == 0 }
        // Reads today's records through RecordRepository, so the delete is checked in storage and
        // not only on screen.
        assertTrue(runBlocking { records.getRecords(today, today, 100, 1, true).getOrThrow().records.none { it.content == "晨读" } })
    }

    @Test
    fun theMenusToolsOpensTheToolsTimeline() {
        open()
        waitFor("晨读")
        compose.onNodeWithText("…").performClick()
        compose.onNodeWithText("工具").performClick()
        waitFor("对比")
    }

    @Test
    fun searchByKeywordOrTagListsHits_andAHitOpensItsDay() {
        val day = daysAgo(3)
        val offset = SimpleDateFormat("XXX", Locale.US).format(Date())
        // Three days back, 20:00–21:30 makes 1h 30m, and its content contains the search word 书稿.
        backendCall("POST", "records", TimeRecord(date = day, content = "旧书稿", tags = listOf("学习"), startTime = "${day}T20:00:00$offset", endTime = "${day}T21:30:00$offset"), session.account.token)
        open()
        waitFor("晨读")
        compose.onNodeWithText("搜索记录").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("书稿")
        // Only 旧书稿 matches 书稿, so the summary counts one record of 1h 30m.
        waitFor("共 1 条 · 1h 30m")
        compose.onNodeWithText("旧书稿").performClick()
        waitFor(SimpleDateFormat("M月d日", Locale.SIMPLIFIED_CHINESE).format(java.sql.Date.valueOf(day)))
        waitFor("旧书稿")

        // A record's tag chip searches that tag.
        compose.onNodeWithText("学习").performClick()
        waitFor("共 2 条 · 2h 30m")
        compose.onNodeWithText("晨读").assertExists()
    }

    @Test
    fun aFreeUsersDayBeforeTheFreeRangeShowsTheMembershipRow() {
        open()
        waitFor("晨读")
        // Twenty-nine steps back is still readable with no lock row. One step further, at 30 days
        // back, the membership row shows.
        repeat(29) { compose.onNodeWithText("‹").performClick() }
        waitFor(SimpleDateFormat("M月d日", Locale.SIMPLIFIED_CHINESE).format(java.sql.Date.valueOf(daysAgo(29))))
        compose.onNodeWithText("这一天的记录需要会员查看").assertDoesNotExist()
        compose.onNodeWithText("‹").performClick()
        waitFor("这一天的记录需要会员查看")
        compose.onNodeWithText("了解会员").assertExists()
    }

    @Test
    fun tapOnEmptyHourOpensQuickAddThere_andALongPressDragAddsTheRange() {
        open()
        waitFor("晨读")
        compose.onNodeWithText("横").performClick()
        // Touch offsets are measured from the top of this grid node.
        val grid = compose.onNodeWithTag("timeline-time-selection")
        // The grid is one dp a minute from its top; the row above a point is scrolled into view first.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("06:00"))
        // At one dp a minute, 330 dp from the grid's top is minute 330, which is 05:30. The record
        // sheet opens with that start.
        grid.performTouchInput { click(Offset(width * 0.5f, 330.dp.toPx())) }
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("05:30") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("record-sheet-content").performTextInput("晨跑")
        compose.onNodeWithText("保存记录").performClick()
        compose.waitUntil(5_000) { stored("晨跑") != null }
        assertEquals("05:30", local(stored("晨跑")!!["startTime"].asString))

        // The drag must wait until the first sheet has closed.
        compose.waitUntil(5_000) { compose.onAllNodes(hasTestTag("record-sheet-content")).fetchSemanticsNodes().isEmpty() }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("12:00"))
        grid.performTouchInput {
            // Pressing at 630 dp (10:30) past the long-press timeout, then moving to 690 dp
            // (11:30), selects 10:30–11:30.
            down(Offset(width * 0.5f, 630.dp.toPx()))
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            moveTo(Offset(width * 0.5f, 660.dp.toPx()))
            moveTo(Offset(width * 0.5f, 690.dp.toPx()))
            up()
        }
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("11:30") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("record-sheet-content").performTextInput("午会")
        compose.onNodeWithText("保存记录").performClick()
        compose.waitUntil(5_000) { stored("午会") != null }
        assertEquals("10:30" to "11:30", stored("午会")!!.let { local(it["startTime"].asString) to local(it["endTime"].asString) })
    }

    /**
     * Polled inside waitUntil. It returns the first stored record whose content matches exactly,
     * or null if none matches.
     */
    private fun stored(content: String): JsonObject? =
        backendCall("GET", "records?limit=500", token = session.account.token).asJsonObject["records"].asJsonArray
            .map { it.asJsonObject }.firstOrNull { it["content"].asString == content }

    /**
     * Converts the ISO time to the system zone. LocalTime.toString drops zero seconds, so a stored
     * start of 05:30:00 in the system zone reads "05:30".
     */
    private fun local(iso: String) = java.time.OffsetDateTime.parse(iso).atZoneSameInstant(java.time.ZoneId.systemDefault()).toLocalTime().toString()
}
