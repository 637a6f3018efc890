/*
 * The 首页 tab: records, quick buttons, new/edited records, date picking, side menu, review and theme
 * dialogs. Through HomeScreenRedesigned with the HomeViewModel built as the app builds it, a session
 * seeded as the app restores one, until the shell shows the home tab.
 */
package com.almevio.android.ui.home

import com.almevio.android.ComposeHostRule
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.printToString
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import androidx.compose.material3.Text
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.viewmodel.HomeViewModel
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule(order = 0)
    val session = LoggedInRule()

    @get:Rule(order = 1) val host = ComposeHostRule()

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val today: LocalDate = LocalDate.now()

    private fun iso(day: LocalDate, hour: Int, minute: Int = 0): String =
        ZonedDateTime.of(day.atTime(hour, minute), ZoneId.systemDefault()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

    private fun seedRecord(content: String, day: LocalDate = today, hour: Int = 9, tags: List<String> = emptyList()) {
        backendCall("POST", "records", mapOf(
            "date" to day.toString(), "content" to content, "tags" to tags,
            "startTime" to iso(day, hour), "endTime" to iso(day, hour + 1)
        ), session.account.token)
    }

    private fun start() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        compose.setContent {
            val context = androidx.compose.ui.platform.LocalContext.current
            val viewModel = androidx.compose.runtime.remember { HomeViewModel(context).also { homeViewModel = it } }
            val nav = rememberNavController()
            NavHost(nav, startDestination = Screen.Home.route) {
                composable(Screen.Home.route) { HomeScreenRedesigned(viewModel = viewModel, navController = nav) }
                composable(Screen.Notifications.route) { Text("通知页") }
            }
        }
        waitForText("今日记录")
        // The day's first load writes its theme and review last; a dialog saved before it ends is overwritten.
        val job = HomeViewModel::class.java.getDeclaredField("loadDataJob").apply { isAccessible = true }
        compose.waitUntil(10_000) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            (job.get(homeViewModel) as kotlinx.coroutines.Job?)?.isCompleted == true
        }
    }
    private lateinit var homeViewModel: HomeViewModel

    private fun waitForText(text: String, substring: Boolean = false) {
        try {
            compose.waitUntil(5_000) { compose.onAllNodesWithTextCount(text, substring) > 0 }
        } catch (e: Throwable) {
            println(compose.onRoot(useUnmergedTree = true).printToString())
            throw e
        }
    }

    @Test
    fun openHomeListsTodaysRecords() {
        seedRecord("写周报", tags = listOf("工作"))
        start()
        waitForText("写周报")
        compose.onNodeWithText("今天").assertExists()
    }

    private fun records(day: LocalDate = today): List<com.google.gson.JsonObject> =
        backendCall("GET", "records?startDate=$day&endDate=${day.plusDays(1)}", token = session.account.token)
            .asJsonObject["records"].asJsonArray.map { it.asJsonObject }

    private fun waitBackend(condition: () -> Boolean) {
        try {
            compose.waitUntil(15_000, condition)
        } catch (e: Throwable) {
            println("latest toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
            throw e
        }
    }

    // Clicks through the semantics action, so a node drawn past the small test screen still works.
    private fun click(text: String) {
        try {
            compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
        } catch (e: Throwable) {
            println(compose.onAllNodesWithText(text).printToString(maxDepth = 2))
            throw e
        }
        compose.waitForIdle()
    }

    @Test
    fun pickAnotherDateShowsThatDaysRecords() {
        val yesterday = today.minusDays(1)
        seedRecord("昨天的记录", day = yesterday)
        start()
        compose.onNodeWithContentDescription("日历").performClick()
        if (yesterday.month != today.month) compose.onNodeWithContentDescription("上个月").performClick()
        compose.onAllNodesWithText("${yesterday.dayOfMonth}").onFirst().performClick()
        click("确认")
        waitForText("昨天的记录")
        assertEquals(0, compose.onAllNodesWithTextCount("今天"))
    }

    @Test
    fun tapQuickButtonRecordsIt() {
        start()
        waitForText("阅读")
        click("阅读")
        waitForText("已记录：阅读")
        waitBackend { records().any { it["content"].asString == "阅读" } }
    }

    @Test
    fun manageQuickButtonsEditAndLockPastFourForNonMembers() {
        repeat(5) { i ->
            backendCall("POST", "quick-buttons", mapOf("name" to "按钮$i", "icon" to "📌", "tags" to listOf<String>(), "startTime" to "08:00", "endTime" to "09:00"), session.account.token)
        }
        start()
        waitForText("按钮4")
        click("管理")
        waitForText("管理快捷按钮")
        // A non-member edits only the first 4 buttons: the fifth is locked.
        compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasContentDescription("会员解锁"))
        assertEquals(1, compose.onAllNodesWithContentDescription("会员解锁").fetchSemanticsNodes().size)
        compose.onAllNodesWithContentDescription("编辑").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.onNode(hasText("名称") and hasSetTextAction()).performTextReplacement("晨读")
        click("保存")
        waitBackend { quickButtons().any { it == "晨读" } }
    }

    private fun quickButtons(): List<String> =
        backendCall("GET", "quick-buttons", token = session.account.token).asJsonObject["buttons"].asJsonArray
            .map { it.asJsonObject }.filter { it["visible"]?.asBoolean != false }.map { it["name"].asString }

    @Test
    fun newTextRecordIsSavedAndListedAndEmptyIsRefused() {
        start()
        compose.onNodeWithContentDescription("新建记录").performClick()
        waitForText("新建记录")
        compose.onAllNodesWithText("保存").onLast().assertIsNotEnabled()
        compose.onNodeWithText("如：9:00-10:30 写周报 #工作").performTextInput("09:00-10:00 读论文 #学习")
        compose.onAllNodesWithText("保存").onLast().performSemanticsAction(SemanticsActions.OnClick)
        waitBackend { records().any { it["content"].asString == "读论文" } }
        assertTrue(records().first { it["content"].asString == "读论文" }["tags"].asJsonArray.any { it.asString == "学习" })
        waitForText("读论文")
    }

    @Test
    fun longPressRecordEditsAndDeletesWithConfirm() {
        seedRecord("原来的内容")
        start()
        waitForText("原来的内容")
        compose.onNodeWithText("原来的内容").performSemanticsAction(SemanticsActions.OnLongClick)
        click("编辑")
        waitForText("编辑记录")
        compose.onNode(hasText("原来的内容") and hasSetTextAction()).performTextReplacement("改过的内容")
        click("保存")
        waitBackend { records().any { it["content"].asString == "改过的内容" } }
        waitForText("改过的内容")
        compose.onNodeWithText("改过的内容").performSemanticsAction(SemanticsActions.OnLongClick)
        click("删除")
        waitForText("确认删除")
        compose.onAllNodesWithText("删除").onLast().performSemanticsAction(SemanticsActions.OnClick)
        waitBackend { records().isEmpty() }
    }

    @Test
    fun sideMenuShowsStatsAndItems() {
        seedRecord("写周报", tags = listOf("工作"))
        start()
        compose.onNodeWithContentDescription("菜单").performClick()
        compose.waitForIdle()
        compose.onNodeWithContentDescription("关闭").assertIsDisplayed()
        listOf("时记", "收集箱", "标签管理").forEach { compose.onNodeWithText(it).performScrollTo().assertIsDisplayed() }
    }

    @Test
    fun notificationsIconOpensNotifications() {
        start()
        compose.onNodeWithContentDescription("通知").performClick()
        waitForText("通知页")
    }

    @Test
    fun dailyReviewSavedAndDeleted() {
        start()
        click("写复盘")
        compose.onNodeWithText("今天过得怎么样？").performTextInput("专注的一天")
        click("保存")
        waitBackend { review() == "专注的一天" }
        waitForText("查看复盘")
        click("查看复盘")
        waitForText("删除复盘")
        click("删除复盘")
        compose.onAllNodesWithText("删除").onLast().performSemanticsAction(SemanticsActions.OnClick)
        waitBackend { review() == null }
    }

    private fun review(): String? = runCatching {
        backendCall("GET", "daily-reviews/$today", token = session.account.token).asJsonObject["content"]?.asString
    }.getOrNull()

    @Test
    fun dayThemeSavedWithLevelAndDeleted() {
        start()
        click("设置主题")
        compose.onNodeWithText("用一句话概括今天").performTextInput("攻坚")
        click("2级")
        click("保存")
        waitForText("主题：攻坚")
        val connection = java.net.URL(session.server.baseUrl + "day-themes/$today").openConnection() as java.net.HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer ${session.account.token}")
        val theme = com.google.gson.JsonParser.parseString(connection.inputStream.use { String(it.readBytes()) }).asJsonObject
        assertEquals(2, theme["level"].asInt)
        click("主题：攻坚")
        waitForText("删除主题")
        click("删除主题")
        compose.onAllNodesWithText("删除").onLast().performSemanticsAction(SemanticsActions.OnClick)
        waitForText("设置主题")
    }

    @Test
    fun timeDistributionCardShowsTheDaysTags() {
        seedRecord("写周报", tags = listOf("工作"))
        start()
        waitForText("今日时间分布")
        waitForText("工作", substring = true)
    }
}
