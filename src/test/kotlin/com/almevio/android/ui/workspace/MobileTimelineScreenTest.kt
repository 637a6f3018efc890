/*
 * The 时间轴 tab (MobileTimelineScreen) against the stand-in: the day's records and timed todos,
 * the hour grid with its now line, shifting and picking the date, the list/grid toggle, opening a
 * record's editor and deleting a record. Through MobileTimelineScreen itself until the shell's
 * Timeline tab branch reaches it from MainActivity.
 */
package com.almevio.android.ui.workspace

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.almevio.android.BackendRule
import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.data.repository.TodoRepository
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.utils.TokenManager
import com.almevio.stub.Account
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MobileTimelineScreenTest {
    @get:Rule(order = 0) val backend = BackendRule()
    /** createComposeRule hosts the screen in a bare ComponentActivity, which the app's manifest does not declare. */
    @get:Rule(order = 1) val host = object : ExternalResource() {
        override fun before() {
            val component = ComponentName(context, ComponentActivity::class.java)
            shadowOf(context.packageManager).apply {
                addActivityIfNotPresent(component)
                addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            }
        }
    }
    @get:Rule(order = 2) val compose = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val records get() = RecordRepository(context)
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    private fun at(clock: String) = "${today}T$clock:00" + SimpleDateFormat("XXX", Locale.US).format(Date())

    @Before
    fun signIn() {
        val store = backend.server.store
        val account = synchronized(store) {
            Account(store.nextId(), "tab${System.nanoTime()}@example.com", "secret1", "时间").also { store.accounts += it }
        }
        TokenManager(context).saveToken(store.issueToken(account))
        runBlocking {
            records.createRecord(TimeRecord(date = today, content = "晨读", tags = listOf("学习"), startTime = at("09:00"), endTime = at("10:00"))).getOrThrow()
            TodoRepository(context).createTodo(CreateTodoRequest(title = "写方案", taskDate = today, plannedStartTime = at("14:00"), plannedEndTime = at("15:00"))).getOrThrow()
        }
    }

    private var membership = 0
    private fun open() = compose.setContent { MobileTimelineScreen(autoPlaceMarkers = { membership++ }) }
    private fun daysAgo(n: Int) = java.time.LocalDate.now().minusDays(n.toLong()).toString()

    private fun waitFor(text: String) = compose.waitUntil(5_000) { compose.onAllNodesWithTextCount(text) > 0 }

    @Test
    fun dayShowsRecordsAndTodosOnListAndHourGrid_andTheDateShifts() {
        open()
        waitFor("晨读")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("写方案"))
        compose.onNodeWithText("计划 · 待办").assertExists()

        // The hour grid, with the now line on today.
        compose.onNodeWithText("横").performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("长按空白处拖选时段，松手记一笔"))
        compose.onNodeWithTag("timeline-now-line").assertExists()
        compose.onNodeWithText("文").performClick()

        compose.onNode(hasScrollAction()).performScrollToNode(hasText("›"))
        compose.onNodeWithText("›").performClick()
        waitFor("明天")
        compose.onNodeWithText("晨读").assertDoesNotExist()
        compose.onNodeWithText("回到今天").performClick()
        waitFor("晨读")
        compose.onNodeWithText("今天").assertExists()
    }

    @Test
    fun tappingARecordOpensItsEditor_andLongPressDeletesIt() {
        open()
        waitFor("晨读")
        compose.onNodeWithText("晨读").performClick()
        waitFor("编辑记录")
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("编辑记录") == 0 }

        compose.onNodeWithText("晨读").performTouchInput { longClick() }
        compose.onNodeWithText("删除").performClick()
        compose.onNodeWithText("删除这条记录？").assertExists()
        compose.onNodeWithText("删除").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("晨读") == 0 }
        assertTrue(runBlocking { records.getRecords(today, today, 100, 1, true).getOrThrow().records.none { it.content == "晨读" } })
    }

    @Test
    fun searchByKeywordOrTagListsHits_andAHitOpensItsDay() {
        val day = daysAgo(3)
        val offset = SimpleDateFormat("XXX", Locale.US).format(Date())
        runBlocking { records.createRecord(TimeRecord(date = day, content = "旧书稿", tags = listOf("学习"), startTime = "${day}T20:00:00$offset", endTime = "${day}T21:30:00$offset")).getOrThrow() }
        open()
        waitFor("晨读")
        compose.onNodeWithText("搜索记录").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("书稿")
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
        repeat(29) { compose.onNodeWithText("‹").performClick() }
        waitFor(SimpleDateFormat("M月d日", Locale.SIMPLIFIED_CHINESE).format(java.sql.Date.valueOf(daysAgo(29))))
        compose.onNodeWithText("这一天的记录需要会员查看").assertDoesNotExist()
        compose.onNodeWithText("‹").performClick()
        waitFor("这一天的记录需要会员查看")
        compose.onNodeWithText("了解会员").performClick()
        assertEquals(1, membership)
    }
}
