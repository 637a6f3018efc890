/*
 * The 首页 tab from MainActivity, logged in through the stand-in: records, quick buttons, new/edited
 * records, date picking, side menu, the "…" menu, notifications, review and theme dialogs.
 */
package com.almevio.android.ui.home

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performImeAction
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
import com.almevio.android.MainActivity
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ui.workspace.MobilePlanner
import com.almevio.android.ui.workspace.MobileSceneViewModel
import com.almevio.android.viewmodel.TodoViewModel
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import org.junit.Rule
import org.junit.Test
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Three rules run in order: login (0), per-test seeding (1), then MainActivity (2). Rows a test
 * needs are therefore on the backend before the home screen's single load at start. Most tests
 * drive the UI, then poll the backend through records(), quickButtons() or review() until the
 * change is stored.
 */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * The session runs first so the seed rule has an account token to post with.
     */
    @get:Rule(order = 0)
    val session = LoggedInRule()

    /** Rows a test stores before the app starts, by test name (the home loads once, at start). */
    @get:Rule(order = 1)
    val seed = object : org.junit.rules.TestWatcher() {
        // JUnit calls this after construction, so today, declared below, is already set when the
        // seeding uses it.
        override fun starting(description: Description) {
            // Only the method names listed here get seeded data; any other test starts with the
            // account as created.
            when (description.methodName) {
                "openHomeListsTodaysRecords", "sideMenuShowsStatsAndItems", "timeDistributionCardShowsTheDaysTags" ->
                    seedRecord("写周报", tags = listOf("工作"))
                "pickAnotherDateShowsThatDaysRecords" -> seedRecord("昨天的记录", day = today.minusDays(1))
                "longPressRecordEditsAndDeletesWithConfirm" -> seedRecord("原来的内容")
                "quickButtonWithoutTimeRangeStartsTheTimer" -> backendCall("POST", "quick-buttons", mapOf(
                    "name" to "冥想", "icon" to "🧘", "tags" to listOf("健康"), "useTimeRange" to false
                ), session.account.token)
                "newRecordQuickChipFillsTheSheetAndIsSaved" -> backendCall("POST", "quick-buttons", mapOf(
                    "name" to "晨读", "icon" to "📖", "tags" to listOf("学习"), "startTime" to "14:00", "endTime" to "14:30"
                ), session.account.token)
                "manageQuickButtonsAddEditDeleteAndLockPastFour" -> repeat(5) { i ->
                    backendCall("POST", "quick-buttons", mapOf("name" to "按钮$i", "icon" to "📌", "tags" to listOf<String>(), "startTime" to "08:00", "endTime" to "09:00"), session.account.token)
                }
            }
        }
    }

    /**
     * Created last, so the activity starts only after the seed rule has posted its rows.
     */
    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The day in the system default zone, fixed once per test instance.
     */
    private val today: LocalDate = LocalDate.now()

    /**
     * Formats a wall-clock time on day in the system zone with its offset, e.g. hour 9 gives
     * "…T09:00:00" followed by the zone's offset.
     */
    private fun iso(day: LocalDate, hour: Int, minute: Int = 0): String =
        ZonedDateTime.of(day.atTime(hour, minute), ZoneId.systemDefault()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

    /**
     * The end is hour + 1, so an hour of 23 would make atTime throw; callers stay at the default
     * 9, giving 09:00 to 10:00.
     */
    private fun seedRecord(content: String, day: LocalDate = today, hour: Int = 9, tags: List<String> = emptyList()) {
        backendCall("POST", "records", mapOf(
            "date" to day.toString(), "content" to content, "tags" to tags,
            "startTime" to iso(day, hour), "endTime" to iso(day, hour + 1)
        ), session.account.token)
    }

    private fun start() {
        // The home has started once 今日记录 shows.
        waitForText("今日记录")
        // The scene prompt of a new account is dismissed first.
        compose.waitUntil(15_000) { session.account.token in MobileSceneViewModel.promptChecked }
        compose.waitForIdle()
        // The prompt is dismissed only if it is showing; otherwise nothing is tapped.
        if (compose.onAllNodesWithTextCount("选择场景") > 0) compose.onNodeWithText("返回").performClick()
        // The day's first load writes its theme and review last (the top bar spins meanwhile); a
        // dialog saved before it ends is overwritten.
        compose.waitUntil(15_000) {
            // Idles the main looper on each poll so posted work runs and the first load can finish
            // and hide its indeterminate progress bar.
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
        }
    }

    /**
     * A 5 s wait that prints the unmerged semantics tree before rethrowing, so a failure shows
     * what was on screen.
     */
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
        start()
        waitForText("写周报")
        compose.onNodeWithText("今天").assertExists()
    }

    /**
     * Fetches the backend's records from day to the next day with the session's token.
     */
    private fun records(day: LocalDate = today): List<com.google.gson.JsonObject> =
        backendCall("GET", "records?startDate=$day&endDate=${day.plusDays(1)}", token = session.account.token)
            .asJsonObject["records"].asJsonArray.map { it.asJsonObject }

    /**
     * A 15 s wait for a backend condition; on timeout it prints the latest toast before
     * rethrowing.
     */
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
        // The semantics OnClick needs exactly one node with this text; if there are none or
        // several, the matches are printed and the error rethrown.
        try {
            compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
        } catch (e: Throwable) {
            println(compose.onAllNodesWithText(text).printToString(maxDepth = 2))
            throw e
        }
        // Waits for idle so whatever the click opened is settled before the caller continues.
        compose.waitForIdle()
    }

    @Test
    fun pickAnotherDateShowsThatDaysRecords() {
        val yesterday = today.minusDays(1)
        start()
        compose.onNodeWithContentDescription("日历").performClick()
        // When today is the 1st, yesterday lies in the previous month, so the calendar is paged
        // back first.
        if (yesterday.month != today.month) compose.onNodeWithContentDescription("上个月").performClick()
        // onFirst, because the same day number can appear more than once in the calendar.
        compose.onAllNodesWithText("${yesterday.dayOfMonth}").onFirst().performClick()
        click("确认")
        waitForText("昨天的记录")
        // With another day selected, the 今天 label is gone.
        assertEquals(0, compose.onAllNodesWithTextCount("今天"))
        // The sheet's today button brings the day back.
        compose.onNodeWithContentDescription("日历").performClick()
        click("回到今天")
        click("确认")
        waitForText("今天")
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("昨天的记录") == 0 }
    }

    @Test
    fun tapQuickButtonRecordsIt() {
        start()
        // This test seeds no 阅读 button; the wait expects one to be there on the home screen.
        waitForText("阅读")
        click("阅读")
        waitForText("已记录：阅读")
        // A single tap stores a record named after the button.
        waitBackend { records().any { it["content"].asString == "阅读" } }
    }

    @Test
    fun quickButtonWithoutTimeRangeStartsTheTimer() {
        start()
        waitForText("展开快捷按钮")
        click("展开快捷按钮")
        // The drawer's button opens the timer sheet prefilled with the name and its tags.
        click("🧘 冥想")
        waitForText("开始计时")
        compose.onNode(hasSetTextAction() and hasText("冥想 #健康")).assertExists()
        click("开始")
        // Until the stand-in stores it, settings or its openRecord is missing or null: not yet.
        waitBackend {
            // The open timer is stored as settings.openRecord of auth/me; the safe casts keep a
            // missing or non-object value as null, so polling continues.
            val settings = backendCall("GET", "auth/me", token = session.account.token)
                .asJsonObject["user"].asJsonObject["settings"] as? com.google.gson.JsonObject
            val open = settings?.get("openRecord") as? com.google.gson.JsonObject
            open != null && open["content"].asString.startsWith("冥想")
        }
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("开始计时") == 0 }
        // Starting the timer stores no record yet.
        assertTrue(records().isEmpty())
    }

    @Test
    fun manageQuickButtonsAddEditDeleteAndLockPastFour() {
        start()
        // Five buttons were seeded (按钮0 to 按钮4), so the list is complete once 按钮4 shows.
        waitForText("按钮4")
        click("管理")
        waitForText("管理快捷按钮")
        // A non-member edits only the first 4 buttons: the fifth is locked.
        compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasContentDescription("会员解锁"))
        // Of five buttons, a non-member may edit four, so exactly one lock icon shows.
        assertEquals(1, compose.onAllNodesWithContentDescription("会员解锁").fetchSemanticsNodes().size)
        compose.onAllNodesWithContentDescription("编辑").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.onNode(hasText("名称") and hasSetTextAction()).performTextReplacement("晨读")
        click("保存")
        // Polls the backend's visible button names until the renamed one is stored.
        waitBackend { quickButtons().any { it == "晨读" } }
        click("＋ 添加快捷按钮")
        compose.onNode(hasText("名称") and hasSetTextAction()).performTextReplacement("冥想")
        compose.onNode(hasText("开始 HH:mm") and hasSetTextAction()).performTextReplacement("07:00")
        compose.onNode(hasText("结束 HH:mm") and hasSetTextAction()).performTextReplacement("07:30")
        click("保存")
        waitBackend { quickButtons().any { it == "冥想" } }
        waitForText("冥想")
        compose.onAllNodesWithContentDescription("删除").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitForText("删除快捷按钮")
        // Which button the first delete icon targets depends on the list order, so its name is
        // read from the confirmation text.
        val asked = compose.onNodeWithText("确定删除「", substring = true).fetchSemanticsNode()
            .config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text
        // The name is the text between 「 and 」; for example, "确定删除「晨读」" gives 晨读.
        val name = asked.substringAfter("「").substringBefore("」")
        // The dialog's button is the last node reading exactly 删除.
        compose.onAllNodesWithText("删除").onLast().performSemanticsAction(SemanticsActions.OnClick)
        waitBackend { quickButtons().none { it == name } }
    }

    /**
     * Buttons whose visible flag is false are left out; a missing flag counts as visible.
     */
    private fun quickButtons(): List<String> =
        backendCall("GET", "quick-buttons", token = session.account.token).asJsonObject["buttons"].asJsonArray
            .map { it.asJsonObject }.filter { it["visible"]?.asBoolean != false }.map { it["name"].asString }

    @Test
    fun newTextRecordIsSavedAndListedAndEmptyIsRefused() {
        start()
        compose.onNodeWithContentDescription("新建记录").performClick()
        waitForText("新建记录")
        // An empty sheet cannot be saved: the save button is disabled.
        compose.onAllNodesWithText("保存").onLast().assertIsNotEnabled()
        // The input is found by its placeholder; time range, content and #tag are typed as one
        // line.
        compose.onNodeWithText("如：9:00-10:30 写周报 #工作").performTextInput("09:00-10:00 读论文 #学习")
        compose.onAllNodesWithText("保存").onLast().performSemanticsAction(SemanticsActions.OnClick)
        waitBackend { records().any { it["content"].asString == "读论文" } }
        // The #学习 in the typed line is stored as a tag.
        assertTrue(records().first { it["content"].asString == "读论文" }["tags"].asJsonArray.any { it.asString == "学习" })
        waitForText("读论文")
    }

    @Test
    fun newRecordQuickChipFillsTheSheetAndIsSaved() {
        start()
        compose.onNodeWithContentDescription("新建记录").performClick()
        waitForText("新建记录")
        compose.onAllNodesWithText("保存").onLast().assertIsNotEnabled()
        // The 晨读 chip fills the sheet from the seeded button: its times, name and tag.
        compose.onNodeWithContentDescription("晨读").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNode(hasSetTextAction() and hasText("14:00-14:30 晨读 #学习")).assertExists()
        compose.onAllNodesWithText("保存").onLast().performSemanticsAction(SemanticsActions.OnClick)
        waitBackend { records().any { it["content"].asString == "晨读" } }
        val saved = records().first { it["content"].asString == "晨读" }
        assertEquals(listOf("学习"), saved["tags"].asJsonArray.map { it.asString })
        // The app reads wall-clock times as Asia/Shanghai (TimeParser).
        val clock = { iso: String -> java.time.OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.of("Asia/Shanghai")).toLocalTime().toString() }
        // The stored instants are converted back to Asia/Shanghai wall time, e.g. an instant of
        // 06:00 UTC reads "14:00".
        assertEquals("14:00" to "14:30", clock(saved["startTime"].asString) to clock(saved["endTime"].asString))
    }

    @Test
    fun voiceEntryParsesTypedTextAndConfirmsIntoTheSheet() {
        start()
        compose.onNodeWithContentDescription("新建记录").performClick()
        waitForText("新建记录")
        compose.onNodeWithContentDescription("语音").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        val typed = "10:00-11:00 晨跑 #运动"
        // The text is typed into the last text field, the voice entry's input, and submitted with
        // the IME action.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput(typed)
        compose.onAllNodes(hasSetTextAction()).onLast().performImeAction()
        compose.waitUntil(5_000) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            // Idles the looper until the confirm button is enabled, which happens once the typed
            // text has been handled.
            compose.onAllNodes(hasText("\u786e\u5b9a") and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        click("\u786e\u5b9a")
        // Confirming puts the typed line into the sheet unchanged.
        compose.onNode(hasSetTextAction() and hasText(typed)).assertExists()
        compose.onAllNodesWithText("保存").onLast().performSemanticsAction(SemanticsActions.OnClick)
        waitBackend { records().any { it["content"].asString == "晨跑" } }
    }

    @Test
    fun longPressRecordEditsAndDeletesWithConfirm() {
        start()
        waitForText("原来的内容")
        // A long press opens the record's action menu.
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
        // The seeded record was the only one that day, so the list becomes empty after deletion.
        waitBackend { records().isEmpty() }
    }

    @Test
    fun sideMenuShowsStatsAndItems() {
        start()
        compose.onNodeWithContentDescription("菜单").performClick()
        compose.waitForIdle()
        compose.onNodeWithContentDescription("关闭").assertIsDisplayed()
        // performScrollTo brings each menu item into view before asserting that it is displayed.
        listOf("时记", "收集箱", "标签管理").forEach { compose.onNodeWithText(it).performScrollTo().assertIsDisplayed() }
        // Clicked through the semantics action so an item drawn past the screen still responds.
        compose.onNodeWithContentDescription("设置").performSemanticsAction(SemanticsActions.OnClick)
        waitForText("偏好设置")
    }

    @Test
    fun notificationsBadgeCountsUnreadAndOpensNotifications() {
        start()
        // The count loads with the day's reload (a tap on the title); a new account holds two unread notices.
        click("今天")
        waitForText("2")
        compose.onNodeWithContentDescription("通知").performClick()
        waitForText("公告通知")
    }

    @Test
    fun sideMenuInboxOpensTheTodoInbox() {
        start()
        compose.onNodeWithContentDescription("菜单").performClick()
        compose.waitForIdle()
        click("收集箱")
        compose.waitForIdle()
        compose.onNode(hasText("待办") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)).assertIsSelected()
        assertEquals(TodoViewModel.TodoTab.INBOX, TodoViewModel.pendingInitialTab)
    }

    @Test
    fun moreMenuRefreshesOpensPlannerAndRecordTools() {
        start()
        // Seeded after start, so the record can appear only through the Refresh action.
        seedRecord("刚同步的记录")
        compose.onNodeWithContentDescription("更多").performClick()
        click("Refresh")
        waitForText("刚同步的记录")
        compose.onNodeWithContentDescription("更多").performClick()
        click("Planner")
        // Planner hands today's date over through MobilePlanner.pending.
        assertEquals(today.toString(), MobilePlanner.pending.value?.day)
        // The pending request is cleared by hand before the next menu action.
        MobilePlanner.pending.value = null
        compose.waitForIdle()
        compose.onNodeWithContentDescription("更多").performClick()
        click("Record tools")
        waitForText("时间工具")
    }

    @Test
    fun dailyReviewSavedAndDeleted() {
        start()
        // 写复盘 opens the review editor for today.
        click("写复盘")
        compose.onNodeWithText("今天过得怎么样？").performTextInput("专注的一天")
        click("保存")
        // The backend holds the typed text as today's review.
        waitBackend { review() == "专注的一天" }
        waitForText("查看复盘")
        click("查看复盘")
        waitForText("删除复盘")
        click("删除复盘")
        compose.onAllNodesWithText("删除").onLast().performSemanticsAction(SemanticsActions.OnClick)
        // After deletion the fetch yields null.
        waitBackend { review() == null }
    }

    /**
     * A failed fetch or a missing content field both give null.
     */
    private fun review(): String? = runCatching {
        backendCall("GET", "daily-reviews/$today", token = session.account.token).asJsonObject["content"]?.asString
    }.getOrNull()

    @Test
    fun dayThemeSavedWithLevelAndDeleted() {
        start()
        click("设置主题")
        compose.onNodeWithText("用一句话概括今天").performTextInput("攻坚")
        // The level chosen here is checked on the backend below as 2.
        click("2级")
        click("保存")
        waitForText("主题：攻坚")
        // A direct HTTP GET with the bearer token reads the stored day theme from the server's
        // base URL.
        val connection = java.net.URL(session.server.baseUrl + "day-themes/$today").openConnection() as java.net.HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer ${session.account.token}")
        val theme = com.google.gson.JsonParser.parseString(connection.inputStream.use { String(it.readBytes()) }).asJsonObject
        assertEquals(2, theme["level"].asInt)
        click("主题：攻坚")
        waitForText("删除主题")
        click("删除主题")
        compose.onAllNodesWithText("删除").onLast().performSemanticsAction(SemanticsActions.OnClick)
        // After deletion the button offers 设置主题 again.
        waitForText("设置主题")
    }

    @Test
    fun timeDistributionCardShowsTheDaysTags() {
        start()
        waitForText("今日时间分布")
        // A substring match, since the tag 工作 is shown inside a longer text on the card.
        waitForText("工作", substring = true)
    }
}
