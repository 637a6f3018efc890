/*
 * The 待办 tab (MobileTaskBoard) from MainActivity, with a session seeded as the app restores one:
 * browsing by segment and day (shifted and picked from the week strip), search and tag filter, toggling done with undo, quick and batch
 * add, the row actions, the quadrant view and the stale inbox card. Each check reads the
 * stand-in's stored todos, so it fails when a write does not reach the backend.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.stub.Account
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.time.Instant
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class TaskBoardTest {
    @get:Rule(order = 0) val session = LoggedInRule("待办")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    /**
     * This is an alias for session, used to reach the server store.
     */
    private val backend get() = session

    /**
     * These are ISO yyyy-MM-dd strings from the JVM's default zone, in the same form that field()
     * returns for taskDate.
     */
    private val today = LocalDate.now().toString()
    private val tomorrow = LocalDate.now().plusDays(1).toString()
    private val yesterday = LocalDate.now().minusDays(1).toString()
    private lateinit var account: Account

    @Before
    fun account() {
        val store = backend.server.store
        account = synchronized(store) { store.accounts.first { it.email == session.account.email } }
    }

    /**
     * Defaults are written first and extra after them, so an extra key replaces a default. For
     * example, "createdAt" to old overrides the current time. Numbers and booleans keep their JSON
     * types, and everything else becomes a string.
     */
    private fun todo(title: String, day: String?, vararg extra: Pair<String, Any>): JsonObject = synchronized(backend.server.store) {
        JsonObject().apply {
            // The id comes from the store's own counter, so it cannot clash with the ids the
            // server assigns.
            addProperty("id", backend.server.store.nextId())
            addProperty("title", title)
            addProperty("status", "pending")
            addProperty("taskDate", day)
            addProperty("createdAt", Instant.now().toString())
            extra.forEach { (k, v) -> if (v is Number) addProperty(k, v) else if (v is Boolean) addProperty(k, v) else addProperty(k, v.toString()) }
            // Rows added before showBoard are present when the board first loads.
            account.table("todos") += this
        }
    }

    private fun stored(title: String): JsonObject? = synchronized(backend.server.store) { account.table("todos").firstOrNull { it["title"].asString == title } }

    /**
     * The value comes back as text, or null when the key is missing or JSON null. For example,
     * priority 1 reads as "1" and isImportant true reads as "true".
     */
    private fun field(title: String, name: String): String? = stored(title)?.get(name)?.takeUnless { it.isJsonNull }?.asString

    /** Past the new account's scene prompt, then the 待办 tab. */
    private fun showBoard() {
        compose.waitUntil(15_000) { compose.onAllNodesWithText("今日记录").fetchSemanticsNodes().isNotEmpty() }
        // Waiting until the scene view model has checked this token stops the prompt from
        // appearing after the check below has already run.
        compose.waitUntil(15_000) { session.account.token in MobileSceneViewModel.promptChecked }
        compose.waitForIdle()
        // The 返回 button dismisses the scene prompt only if it is showing.
        if (compose.onAllNodesWithText("选择场景").fetchSemanticsNodes().isNotEmpty()) compose.onNodeWithText("返回").performClick()
        // Requiring the Selected key picks the bottom-bar tab, not some other text that reads 待办.
        compose.onNode(hasText("待办") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)).performClick()
        waitFor("今天要做")
    }

    /**
     * The main looper is idled on each poll so that posted callbacks run; the text may match as a
     * substring.
     */
    private fun waitFor(text: String) = compose.waitUntil(5_000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for the stand-in to hold the change, then for the board to take in the reply. */
    private fun waitStored(check: () -> Boolean) {
        // The store can change before the HTTP reply reaches the app, so the sleep gives the reply
        // time to arrive, and waitForIdle then lets the board recompose.
        compose.waitUntil(5_000) { ShadowLooper.idleMainLooper(); check() }
        Thread.sleep(400)
        compose.waitForIdle()
    }

    @Test
    fun browsesBySegmentAndDaySearchesAndFiltersByTag() {
        todo("写周报", today, "tag" to "工作")
        todo("买菜", today, "tag" to "生活")
        todo("明天的会", tomorrow)
        todo("想读的书", null)
        val later = LocalDate.now().plusDays(2)
        todo("看牙", later.toString())
        showBoard()
        waitFor("写周报")
        compose.onNodeWithText("明天的会").assertDoesNotExist()

        // Next day through the day navigation, back to today, then the inbox segment.
        compose.onNodeWithContentDescription("后一天").performClick()
        waitFor("明天的会")
        compose.onNodeWithText("写周报").assertDoesNotExist()
        compose.onNodeWithText("回到今天").performClick()
        waitFor("写周报")
        // A day picked from the week strip (two days on), then back.
        compose.onNode(hasText("${later.dayOfMonth}") and hasText(later.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.SIMPLIFIED_CHINESE))).performClick()
        waitFor("看牙")
        compose.onNodeWithText("回到今天").performClick()
        waitFor("写周报")
        compose.onNodeWithText("收集箱").performClick()
        waitFor("想读的书")

        // Tag filter (today), then search over every segment's rows.
        compose.onNodeWithText("今天").performClick()
        compose.onAllNodesWithText("#生活")[0].performClick()
        waitFor("买菜")
        compose.onNodeWithText("写周报").assertDoesNotExist()
        compose.onNodeWithText("全部").performClick()
        compose.onNodeWithContentDescription("搜索").performClick()
        // The search field is found by its placeholder text.
        compose.onNodeWithText("搜索今天").performTextInput("周报")
        // 找到 1 条 means only 写周报 matched 周报.
        waitFor("找到 1 条")
        compose.onNodeWithText("买菜").assertDoesNotExist()
    }

    @Test
    fun togglesDoneAndUndoes() {
        todo("跑步", today)
        showBoard()
        waitFor("跑步")
        // The checkbox's description is 完成 followed by a space and the title.
        compose.onNodeWithContentDescription("完成 跑步").performClick()
        waitStored { field("跑步", "status") == "completed" }
        waitFor("撤销")
        // The undo bar sits under the shell's bottom bar here: its click action, not a touch.
        compose.onNodeWithText("撤销").performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)
        waitStored { field("跑步", "status") == "pending" }
        // Undo also puts progress back to "0".
        assertEquals("0", field("跑步", "progress"))
    }

    @Test
    fun quickAddsWithTagAndBatchAddsWithPriority() {
        todo("写周报", today, "tag" to "工作")
        showBoard()
        waitFor("#工作")
        // Selecting the tag chip makes the quick add inherit it, which the tag assertion below
        // checks.
        compose.onAllNodesWithText("#工作")[0].performClick()
        compose.onNodeWithText("添加待办").performTextInput("整理发票")
        compose.onNodeWithText("添加").performClick()
        waitStored { stored("整理发票") != null }
        assertEquals(today, field("整理发票", "taskDate"))
        assertEquals("工作", field("整理发票", "tag"))

        compose.onNodeWithTag("task-view-list").assertExists()
        compose.onAllNodesWithText("批量")[0].performClick()
        waitFor("明天")
        compose.onAllNodesWithText("明天")[0].performClick()
        compose.onNodeWithText("重要紧急").performClick()
        // The batch field is found by a substring of its placeholder; the newline splits the input
        // into two titles, which is why the button reads 添加2条.
        compose.onNode(hasText("打开免费电话", substring = true)).performTextInput("订机票\n回邮件")
        compose.onNodeWithText("添加2条").performClick()
        waitStored { stored("订机票") != null && stored("回邮件") != null }
        assertEquals(tomorrow, field("回邮件", "taskDate"))
        // 重要紧急 is stored as priority 1 with isImportant true.
        assertEquals("1", field("订机票", "priority"))
        assertEquals("true", field("订机票", "isImportant"))
    }

    private fun menu(title: String, item: String) {
        // The row menu opens on a long press; the row is found by substring because its text can
        // hold more than the title.
        compose.onNodeWithText(title, substring = true).performTouchInput { longClick() }
        compose.onNodeWithText(item).performClick()
    }

    @Test
    fun rowActionsMoveDatesPinReorderAndAddIntoAQuadrant() {
        todo("旧账单", yesterday)
        todo("旧报表", yesterday)
        todo("交房租", today)
        todo("约牙医", today)
        showBoard()

        // Overdue: one moved to today with its row button, the rest with 全部移至今天.
        compose.onNodeWithText("已过期").performClick()
        waitFor("旧账单")
        compose.onAllNodesWithContentDescription("移到今天")[0].performClick()
        // Exactly one of the two overdue rows has moved at this point; which one depends on which
        // row button comes first.
        waitStored { listOf("旧账单", "旧报表").count { field(it, "taskDate") == today } == 1 }
        compose.onNodeWithText("全部移至今天").performClick()
        waitStored { listOf("旧账单", "旧报表").all { field(it, "taskDate") == today } }

        // Today: pin, move to the front, back to the inbox, to another date.
        compose.onNodeWithText("今天").performClick()
        waitFor("约牙医")
        menu("约牙医", "置顶")
        waitStored { field("约牙医", "isPinned") == "true" }
        menu("交房租", "移到最前")
        // sortOrder is compared as a double, so both 0 and 0.0 pass.
        waitStored { field("交房租", "sortOrder")?.toDouble() == 0.0 }
        menu("旧报表", "移回收集箱")
        // Moving a row back to the inbox stores taskDate as JSON null.
        waitStored { stored("旧报表")!!.get("taskDate").isJsonNull }
        menu("旧账单", "改日期")
        compose.onNodeWithText("确定").performClick()
        waitStored { field("旧账单", "taskDate") == today }

        // Quadrant view: the 重要紧急 add opens batch add with that priority.
        compose.onNodeWithTag("task-view-quadrant").performClick()
        compose.onNodeWithContentDescription("添加重要紧急待办").performClick()
        compose.onNode(hasText("打开免费电话", substring = true)).performTextInput("急事")
        compose.onNodeWithText("添加1条").performClick()
        waitStored { stored("急事") != null }
        assertEquals("1", field("急事", "priority"))
        assertEquals("true", field("急事", "isImportant"))
    }

    @Test
    fun staleInboxCardMovesToTodayAndDrops() {
        // This is 20 days in seconds before now, used for both createdAt and updatedAt on the
        // three inbox rows.
        val old = Instant.now().minusSeconds(20L * 86_400).toString()
        todo("学吉他", null, "createdAt" to old, "updatedAt" to old)
        todo("修自行车", null, "createdAt" to old, "updatedAt" to old)
        todo("整理照片", null, "createdAt" to old, "updatedAt" to old)
        showBoard()
        compose.onNodeWithText("收集箱").performClick()
        waitFor("安静躺了一阵子")
        compose.onAllNodesWithText("放进今天")[0].performClick()
        // Exactly one row is now dated today.
        waitStored { account.table("todos").count { it["taskDate"]?.takeUnless { v -> v.isJsonNull }?.asString == today } == 1 }
        compose.onAllNodesWithText("删除清空")[0].performClick()
        // 删除清空 removed one row, leaving two of the three.
        waitStored { account.table("todos").size == 2 }
    }
}
