/*
 * The review tools screen (route imprint_tools) from MainActivity, logged in through the stand-in and
 * reached from 我的's 印记 row and its 复盘工具 button: writing today's review with a title, list and
 * gallery, discarding unsaved edits, deleting, the calendar dialog, the time filters, voice review
 * and the AI summary.
 */
package com.almevio.android.ui.review

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.repository.DailyReviewRepository
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ui.settings.openMeTab
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSpeechRecognizer

/**
 * Covers the review tools screen end to end. At order 1, a custom rule looks up the running test's
 * method name in seeds and runs that seed through the app's own repositories. This happens before
 * the compose rule launches MainActivity, so the shared list loads with the data already present.
 * Each test then calls open() to reach the screen the way a user does and acts through the UI.
 * Results are checked on screen and by reading reviews back through DailyReviewRepository.
 */
@RunWith(AndroidJUnit4::class)
class DailyReviewScreenTest {
    @get:Rule(order = 0) val session = LoggedInRule("复盘")
    /**
     * The test's stored reviews and records, written before the app starts: MainScreen's shared
     * DailyReviewViewModel loads its list once, when the shell opens.
     */
    @get:Rule(order = 1) val seed = org.junit.rules.TestRule { base, description ->
        object : org.junit.runners.model.Statement() {
            override fun evaluate() {
                // Tests with no entry in seeds get null and seed nothing; runBlocking is needed
                // because each seed is a suspend function.
                runBlocking { seeds[description.methodName]?.invoke() }
                base.evaluate()
            }
        }
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Keys must equal the test method names exactly; a renamed test would lose its seed without
     * any error.
     */
    private val seeds: Map<String, suspend () -> Unit> = mapOf(
        "unsavedEditsAreDiscardedOnlyAfterConfirm" to { reviews.saveDailyReview(today, "原来的复盘").getOrThrow() },
        "deletingAReviewAsksFirstAndRemovesIt" to { reviews.saveDailyReview(day(-1), "昨天的复盘").getOrThrow() },
        "calendarOpensADaysReviewOrANewOne" to { reviews.saveDailyReview(today, "日历里的复盘").getOrThrow() },
        "timeFiltersWidenTheListAndStepYears" to {
            reviews.saveDailyReview(day(-3), "三天前的复盘").getOrThrow()
            // A day in mid-June of the previous year lies outside the list's first range, which
            // the test asserts, and inside last year once the year filter steps back.
            reviews.saveDailyReview("${Calendar.getInstance().get(Calendar.YEAR) - 1}-06-15", "去年的复盘").getOrThrow()
        },
        "aiSummaryAppendsToTodaysReview_andTheFreeQuotaRunsOut" to {
            RecordRepository(context).createRecord(
                TimeRecord(date = today, content = "写周报", tags = listOf("工作"), startTime = "${today}T09:00:00${offset()}", endTime = "${today}T10:30:00${offset()}")
            ).getOrThrow()
            reviews.saveDailyReview(today, "手写部分").getOrThrow()
        },
    )

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use builds a new repository on the application context.
     */
    private val reviews get() = DailyReviewRepository(context)
    private fun day(offset: Int, field: Int = Calendar.DAY_OF_MONTH): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().apply { add(field, offset) }.time)
    private val today get() = day(0)

    /** 我的 → 印记 → 复盘工具, as the app reaches the review tools. */
    private fun open() {
        compose.openMeTab(session)
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("印记"))
        compose.onNodeWithText("印记").performClick()
        waitFor("复盘工具")
        compose.onNodeWithText("复盘工具").performClick()
        // The button's disappearance shows that the app has navigated to the tools screen.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("复盘工具") == 0 }
    }

    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithTextCount(text, substring) > 0 }

    @Test
    fun writesTodaysReviewWithTitle_thenListAndGalleryShowIt() {
        open()
        waitFor("还没有复盘", substring = true)
        compose.onNodeWithContentDescription("创建复盘").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("今天完成了时间轴")
        compose.onNodeWithText("保存").performClick()
        // The first 保存 leads to a second step with an optional title. That step has its own 保存,
        // which is the last matching node, hence onLast.
        compose.onNodeWithText("今日主题（可选）").performTextInput("专注日")
        compose.onAllNodesWithText("保存").onLast().performClick()

        waitFor("专注日")
        compose.onNodeWithText("今天完成了时间轴").assertExists()
        runBlocking {
            assertEquals("今天完成了时间轴", reviews.getDailyReview(today).getOrThrow()?.content)
            // The title is stored as the day's theme through RecordRepository, apart from the
            // review content.
            assertEquals("专注日", RecordRepository(context).getDayTheme(today).getOrThrow()?.theme)
        }
        // The gallery view lists the day under its date together with its theme.
        compose.onNodeWithContentDescription("看板模式").performClick()
        compose.onNodeWithText(today).assertExists()
        compose.onNodeWithText("专注日").assertExists()
    }

    @Test
    fun unsavedEditsAreDiscardedOnlyAfterConfirm() {
        open()
        waitFor("原来的复盘")
        // The edit button appears only once today's review has loaded.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("编辑今日复盘").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("编辑今日复盘").performClick()
        compose.onNode(hasSetTextAction()).apply { performTextClearance(); performTextInput("改了一半") }
        // onLast picks the editor's back button over any other 返回 nodes in the tree.
        compose.onAllNodesWithContentDescription("返回").onLast().performClick()
        compose.onNodeWithText("放弃编辑？").assertExists()
        compose.onNodeWithText("继续编辑").performClick()
        // 继续编辑 keeps the unsaved text; only the second back followed by 放弃 drops it.
        compose.onNodeWithText("改了一半").assertExists()
        compose.onAllNodesWithContentDescription("返回").onLast().performClick()
        compose.onNodeWithText("放弃").performClick()

        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("改了一半") == 0 }
        // The stored review still holds its seeded content.
        runBlocking { assertEquals("原来的复盘", reviews.getDailyReview(today).getOrThrow()?.content) }
    }

    @Test
    fun deletingAReviewAsksFirstAndRemovesIt() {
        open()
        waitFor("昨天的复盘")
        compose.onNodeWithContentDescription("删除复盘").performClick()
        compose.onNodeWithText("删除").performClick()

        waitFor("还没有复盘", substring = true)
        // getDailyReview returns null for a day that has no review.
        runBlocking { assertNull(reviews.getDailyReview(day(-1)).getOrThrow()) }
    }

    @Test
    fun calendarOpensADaysReviewOrANewOne() {
        open()
        waitFor("日历里的复盘")
        compose.onNodeWithContentDescription("日历").performClick()
        compose.onNodeWithText(Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()).performClick()
        compose.onNodeWithText("编辑").assertExists()
        compose.onAllNodesWithContentDescription("返回").onLast().performClick()

        // A day of last month has no review: the editor opens empty for that day.
        compose.onNodeWithContentDescription("日历").performClick()
        compose.onNodeWithContentDescription("上个月").performClick()
        // The 15th exists in every month, so the tap always lands on a real day of the previous
        // month.
        compose.onNodeWithText("15").performClick()
        val lastMonth15 = Calendar.getInstance().apply { add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 15) }.time
        // The expected header is that day formatted through formatDisplayDate.
        compose.onNodeWithText(formatDisplayDate(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(lastMonth15))).assertExists()
        compose.onNodeWithText("今天的复盘").assertExists()
    }

    @Test
    fun timeFiltersWidenTheListAndStepYears() {
        open()
        waitFor("三天前的复盘")
        compose.onNodeWithText("去年的复盘").assertDoesNotExist()

        compose.onNodeWithText("最近一个月").performClick()
        compose.onNodeWithText("按年度").performClick()
        // Stepping back one year leaves only the review from last June in the list.
        compose.onNodeWithContentDescription("上一年").performClick()
        waitFor("去年的复盘")
        compose.onNodeWithText("三天前的复盘").assertDoesNotExist()

        compose.onNodeWithText("按年度").performClick()
        compose.onNodeWithText("全部").performClick()
        // 全部 lists both reviews at once.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("三天前的复盘") > 0 && compose.onAllNodesWithTextCount("去年的复盘") > 0 }
    }

    @Test
    fun voiceReviewRecordsPausesEditsOrganizesAndSaves() {
        // Recording needs RECORD_AUDIO granted and a service registered for the RecognitionService
        // interface, so that the recognizer can be found.
        shadowOf(context as android.app.Application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val service = ComponentName("com.example.asr", "com.example.asr.RecognitionService")
        shadowOf(context.packageManager).apply {
            addServiceIfNotPresent(service)
            addIntentFilterForService(service, IntentFilter(android.speech.RecognitionService.SERVICE_INTERFACE))
        }
        open()
        waitFor("还没有复盘", substring = true)
        compose.onNodeWithContentDescription("AI 复盘").performClick()
        compose.onNodeWithText("语音复盘", substring = true).performClick()
        compose.onNodeWithText("开始录音").performClick()
        compose.waitForIdle()
        val heard = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("上午整理了代码。下午开会")) }
        // Results are delivered through the shadow of the latest SpeechRecognizer that the app
        // created, as if speech had been heard.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard)
        waitFor("上午整理了代码。下午开会")

        // Pause, resume, then pause again; the transcript is edited while paused.
        compose.onNodeWithText("暂停").performClick()
        compose.onNodeWithText("继续").performClick()
        compose.onNodeWithText("暂停").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("上午整理了代码。下午开会。晚上跑步")
        compose.onNodeWithText("完成并整理").performClick()

        waitFor("整理结果")
        compose.onNodeWithText("保存").performClick()
        compose.waitUntil(10_000) { runBlocking { reviews.getDailyReview(today).getOrThrow() } != null }
        val saved = runBlocking { reviews.getDailyReview(today).getOrThrow()!!.content }
        // The organised text is split at 。 into paragraphs, so three sentences become three <p>
        // elements.
        assertEquals("<p>上午整理了代码。</p><p>下午开会。</p><p>晚上跑步</p>", saved)
    }

    @Test
    fun aiSummaryAppendsToTodaysReview_andTheFreeQuotaRunsOut() {
        open()
        waitFor("手写部分")
        compose.onNodeWithContentDescription("AI 复盘").performClick()
        compose.onNodeWithText("AI 总结今日", substring = true).performClick()
        waitFor("追加")
        // This request spent one of the five free uses.
        compose.onNodeWithText("额度：剩余 4/5 次").assertExists()
        compose.onNodeWithText("追加").performClick()
        // Polls until the content no longer equals the seeded text alone.
        compose.waitUntil(10_000) { runBlocking { reviews.getDailyReview(today).getOrThrow()!!.content } != "手写部分" }
        val saved = runBlocking { reviews.getDailyReview(today).getOrThrow()!!.content }
        // The summary follows the handwritten part after a separator line, and its 1.5 hours come
        // from the seeded 09:00–10:30 record.
        assert(saved.startsWith("手写部分\n\n---\n\n") && "合计 1.5 小时" in saved) { saved }

        // The free uses of the month are spent: the next request is refused with the membership offer.
        runBlocking { repeat(4) { reviews.generateAISummary(today, emptyList()) } }
        compose.onNodeWithContentDescription("AI 复盘").performClick()
        compose.onNodeWithText("AI 总结今日", substring = true).performClick()
        waitFor("开通会员", substring = true)
        // Once refused, the screen offers no 追加.
        compose.onNodeWithText("追加").assertDoesNotExist()
    }

    /**
     * The device zone's current offset, such as +08:00, matching how the seeded record times are
     * written.
     */
    private fun offset(): String = SimpleDateFormat("XXX", Locale.US).format(java.util.Date())
}
