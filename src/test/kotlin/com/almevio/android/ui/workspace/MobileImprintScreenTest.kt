/*
 * The 印记 screen (route daily_review) from MainActivity, logged in through the stand-in: reached
 * from 我的's 印记 row and the create menu's 写印记 action; today's entry, sending a draft (with an
 * image), voice dictation organized by the AI stand-in, the day's level, full-text edit, deleting a
 * day, older history and the list toggles.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.backendCall
import com.almevio.android.failNextInsert
import com.almevio.android.onAllNodesWithTextCount
import com.google.gson.JsonObject
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Runs MainActivity under Robolectric on a 411dp by 891dp screen. Each test reaches the 印记 screen
 * after seed has stored entries, then checks the UI or the rows the app wrote into
 * session.server.store, read through table and review.
 */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class MobileImprintScreenTest {
    /**
     * LocalDate.toString gives the yyyy-MM-dd form that the daily-reviews paths and the stored
     * "date" fields use, so review can match rows by plain string equality.
     */
    private val today = LocalDate.now()

    /**
     * Order 0 makes the account exist and log in before seed writes to it and before the activity
     * starts at order 2.
     */
    @get:Rule(order = 0)
    val session = LoggedInRule("印记用户")

    /** Today's entry and yesterday's, stored before the app starts; the scene prompt is answered. */
    @get:Rule(order = 1)
    val seed = object : org.junit.rules.ExternalResource() {
        // This runs ahead of the compose rule, so every row below is already stored when
        // MainActivity first loads the screen.
        override fun before() {
            val token = session.account.token
            // The 09:05 span is checked as its own node on open. The draft test's regex also
            // expects this exact HTML to stay as the prefix of today's content.
            backendCall("PUT", "daily-reviews/$today", mapOf("content" to "<p><span>09:05</span>早上跑步</p>"), token)
            backendCall("PUT", "daily-reviews/${today.minusDays(1)}", mapOf("content" to "<p>昨天读完一本书</p>"), token)
            // An entry 120 days back. The older-history test expects it to stay hidden before and
            // after a further page of history loads.
            backendCall("PUT", "daily-reviews/${today.minusDays(120)}", mapOf("content" to "<p>春天的一次远足</p>"), token)
            // The account dates from 200 days ago, so older history pages reach that far.
            val createdAt = "${today.minusDays(200)}T08:00:00Z"
            val account = session.server.store.account(session.account.email)!!
            // The field is read through getDeclaredField with isAccessible, so the server's
            // account takes the backdated createdAt without a setter.
            account.javaClass.getDeclaredField("createdAt").apply { isAccessible = true }.set(account, createdAt)
            val user = com.google.gson.JsonParser.parseString(session.account.userJson).asJsonObject
            user.addProperty("createdAt", createdAt)
            // The user cached in "user_info" gets the same createdAt, so the app's local copy
            // agrees with the server. commit writes synchronously, so the value is stored before
            // the activity starts.
            androidx.test.core.app.ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("almevio_prefs", Context.MODE_PRIVATE)
                .edit().putString("user_info", user.toString()).commit()
            // A day_themes row for today with a theme and no level. The level-pill test checks
            // that the level is written onto this one row and that its theme survives.
            session.server.store.account(session.account.email)!!.table("day_themes") +=
                JsonObject().apply { addProperty("id", 1); addProperty("date", today.toString()); addProperty("theme", "晨跑日") }
        }
    }

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The `!!` throws if the account is missing. The list is the store's live one, so reads see
     * the current state, and one test removes rows from it directly.
     */
    private fun table(name: String): MutableList<JsonObject> = session.server.store.account(session.account.email)!!.table(name)

    /**
     * Returns null when no row has that date; the delete and retry tests rely on that null.
     */
    private fun review(day: LocalDate) = table("daily_reviews").firstOrNull { it.get("date").asString == day.toString() }

    /**
     * Each poll first idles the paused main looper, so posted work such as coroutine resumes and
     * recomposition runs before the nodes are counted. waitUntil fails after 10 seconds.
     */
    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithTextCount(text, substring) > 0 }

    private fun waitForStore(condition: () -> Boolean) =
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); condition() }

    /**
     * Waiting until promptChecked holds the token ensures the scene check has run, so looking for
     * 选择场景 afterwards is meaningful. If the prompt is showing, 返回 dismisses it.
     */
    private fun started() {
        waitForText("今日记录")
        compose.waitUntil(10_000) { session.account.token in MobileSceneViewModel.promptChecked }
        compose.waitForIdle()
        if (compose.onAllNodesWithTextCount("选择场景") > 0) compose.onNodeWithText("返回").performClick()
        compose.waitForIdle()
    }

    /** Opens the screen from 我的's 印记 row and waits for today's entry. */
    private fun openFromMe() {
        started()
        // Requiring the Selected key picks the bottom bar's tab rather than any other "我的" text.
        compose.onNode(hasText("我的") and androidx.compose.ui.test.SemanticsMatcher.keyIsDefined(androidx.compose.ui.semantics.SemanticsProperties.Selected)).performClick()
        // onNode requires exactly one scrollable node here. Scrolling first brings the 印记 row into
        // view before the click.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("印记"))
        compose.onNodeWithText("印记").performClick()
        waitForText("早上跑步")
    }

    /** The screen's list: the last lazy list on screen (the level pills scroll too). */
    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToNode(hasText(text))

    @Test
    fun meRowOpensTodayWithTheWeekStripAndHistory() {
        openFromMe()
        compose.onNodeWithText("09:05").assertExists()
        // 今 marks today in the week strip.
        compose.onNodeWithText("今").assertExists()
        compose.onNodeWithContentDescription("上一周").assertExists()
        // performScrollToNode fails when no row matches, so this also asserts that yesterday's
        // entry is listed.
        scrollTo("昨天读完一本书")
    }

    @Test
    fun createMenuVoiceActionWritesADraftThatSendsWithItsTime() {
        started()
        compose.onNode(hasText("我的") and androidx.compose.ui.test.SemanticsMatcher.keyIsDefined(androidx.compose.ui.semantics.SemanticsProperties.Selected)).performClick()
        // 新建 opens the create menu; its 写印记 action leads to the same screen as the 我的 row.
        compose.onNodeWithContentDescription("新建").performClick()
        compose.onNodeWithText("写印记").performClick()
        waitForText("早上跑步")
        compose.onNode(hasSetTextAction()).performTextInput("午后散步")
        compose.onNodeWithText("↑").performClick()
        waitForStore { review(today)!!.get("content").asString.contains("午后散步") }
        val content = review(today)!!.get("content").asString
        // Worked example: the content must be the seeded paragraph followed by one new paragraph.
        // That paragraph holds a span (attributes allowed) with an HH:MM clock, then an
        // ideographic space and 午后散步. The ^ and $ anchors allow nothing else.
        assertTrue(content, Regex("^<p><span>09:05</span>早上跑步</p><p><span[^>]*>\\d{2}:\\d{2}</span>　午后散步</p>$").matches(content))
        waitForText("午后散步")
    }

    @Test
    fun aSaveThatNeverLandedIsSentAgainOnTheNextTap() {
        openFromMe()
        // Today's entry is new on the server, and its first save fails there (500): nothing lands.
        synchronized(session.server.store) { table("daily_reviews").removeAll { it.get("date").asString == today.toString() } }
        // failNextInsert makes that insert fail, so the first tap's save never lands.
        session.failNextInsert("daily_reviews")
        compose.onNode(hasSetTextAction()).performTextInput("午后散步")
        compose.onNodeWithText("↑").performClick()
        // The 请求结果未确认 notice shows that the app treats the failed save as unconfirmed, not as
        // done.
        waitForText("请求结果未确认", substring = true)
        compose.onNodeWithText("↑").performClick()
        // The safe calls are needed because today's row stays absent until the second tap's save
        // lands.
        waitForStore { review(today)?.get("content")?.asString?.contains("午后散步") == true }
    }

    @Test
    fun anAttachedImageIsUploadedAndSentWithTheDraft() {
        openFromMe()
        val file = java.io.File.createTempFile("imprint", ".png")
        file.outputStream().use { android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        compose.onNodeWithText("📷").performClick()
        val activity = org.robolectric.Shadows.shadowOf(compose.activity)
        // This is the intent the 📷 tap launched. It is answered below as if the user picked the
        // temp PNG.
        val picker = activity.nextStartedActivityForResult
        compose.runOnUiThread {
            activity.receiveResult(picker.intent, android.app.Activity.RESULT_OK,
                android.content.Intent().apply { clipData = android.content.ClipData.newRawUri(null, android.net.Uri.fromFile(file)) })
        }
        // The upload notice must be gone before sending; otherwise the draft could go out without
        // the image.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithTextCount("图片上传中，完成后即可写进印记") == 0 }
        compose.onNodeWithText("↑").performClick()
        waitForStore { review(today)!!.get("content").asString.contains("<img") }
        // The stored HTML must contain an img tag whose src is a path under /uploads/.
        assertTrue(Regex("<img src=\"/uploads/[^\"]+\"").containsMatchIn(review(today)!!.get("content").asString))
    }

    @Test
    fun voiceDictationIsOrganizedAndFilledIntoTheDraft() {
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        // The dictation action needs RECORD_AUDIO, so it is granted to the application up front.
        org.robolectric.Shadows.shadowOf(context).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val service = android.content.ComponentName("com.example.asr", "com.example.asr.RecognitionService")
        org.robolectric.Shadows.shadowOf(context.packageManager).apply {
            addServiceIfNotPresent(service)
            // A component registered with the RecognitionService.SERVICE_INTERFACE filter lets the
            // package manager resolve a speech recognition service.
            addIntentFilterForService(service, android.content.IntentFilter(android.speech.RecognitionService.SERVICE_INTERFACE))
        }
        openFromMe()
        compose.onNodeWithText("📞").performClick()
        compose.onNodeWithText("开始听写").performClick()
        compose.waitForIdle()
        val heard = android.os.Bundle().apply { putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("上午整理了代码。下午开了两个会。晚上去跑步了")) }
        // ShadowSpeechRecognizer delivers the bundle to the most recently created recognizer, as
        // if the platform had heard the sentence.
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard)
        compose.onNodeWithText("排印").performClick()
        // 排印 sends the heard text to be organized. This notice appears once the organized text is
        // back, and 回填 then copies it into the draft.
        waitForText("已整理完成，可以继续改文字或回填。")
        compose.onNodeWithText("回填").performClick()
        compose.onNodeWithText("↑").performClick()
        waitForStore { review(today)!!.get("content").asString.contains("晚上去跑步了") }
        assertTrue(review(today)!!.get("content").asString.contains("上午整理了代码。"))
    }

    @Test
    fun aDraftKeepsAtMostFiveThousandCharacters() {
        openFromMe()
        // performTextReplacement puts 5001 characters into the field in one step.
        compose.onNode(hasSetTextAction()).performTextReplacement("字".repeat(5001))
        compose.onNodeWithText("↑").performClick()
        waitForStore { review(today)!!.get("content").asString.contains("字") }
        // Exactly one 字 is dropped. None of the HTML around the text contains 字, so counting that
        // character measures the draft alone.
        assertEquals(5000, review(today)!!.get("content").asString.count { it == '字' })
    }

    @Test
    fun aLevelPillSavesTheDaysLevelWithItsName() {
        openFromMe()
        compose.onNodeWithText("脉络").performClick()
        // The level field may be missing or JSON null before the save, so both cases are skipped
        // until a row holds level 2.
        waitForStore { table("day_themes").any { it.get("level")?.takeIf { l -> !l.isJsonNull }?.asInt == 2 } }
        // single() also fails if the save added a second row instead of updating the seeded one.
        assertEquals("晨跑日", table("day_themes").single().get("theme").asString)
    }

    @Test
    fun fullTextEditReplacesTheEntry() {
        openFromMe()
        scrollTo("编辑全文")
        compose.onNodeWithText("编辑全文").performClick()
        // onLast picks the editor that 编辑全文 opened, not the draft field that is also on screen.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("重写的一天")
        compose.onNodeWithText("保存").performClick()
        // Exact equality: the 09:05 paragraph is gone too, and the new text is wrapped in one
        // paragraph.
        waitForStore { review(today)!!.get("content").asString == "<p>重写的一天</p>" }
        waitForText("重写的一天")
    }

    @Test
    fun swipingAHistoryRowDeletesThatDayAfterConfirming() {
        openFromMe()
        scrollTo("昨天读完一本书")
        // A left swipe reveals the row's 删除 action.
        compose.onNodeWithText("昨天读完一本书").performTouchInput { swipeLeft() }
        // onLast picks the row's 删除, the last node with that text at this point.
        compose.onAllNodes(hasText("删除")).onLast().performClick()
        waitForText("删除 ${today.minusDays(1)} 的印记？")
        // With the confirmation open, the last 删除 is the dialog's button.
        compose.onAllNodes(hasText("删除")).onLast().performClick()
        waitForStore { review(today.minusDays(1)) == null }
        // The row must leave the list as well as the store.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("昨天读完一本书") == 0 }
    }

    @Test
    fun olderHistoryLoadsPageByPageAndStaysLockedOnTheFreePlan() {
        openFromMe()
        scrollTo("查看更早的印记")
        assertEquals(0, compose.onAllNodesWithTextCount("春天的一次远足"))
        compose.onNodeWithText("查看更早的印记").performClick()
        // After one further page loads, the list shows a label with the date 179 days back
        // followed by 以来.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithTextCount("${today.minusDays(179)} 以来", true) > 0 }
        // Days before the free plan's 30 are kept locked; a tap offers membership.
        scrollTo("🔒 历史印记完好保存在云端 · 了解会员查看")
        // Even with that span loaded, the 120-day entry stays hidden, because it falls in the
        // locked part.
        assertEquals(0, compose.onAllNodesWithTextCount("春天的一次远足"))
        compose.onNodeWithText("🔒 历史印记完好保存在云端 · 了解会员查看").performClick()
        // The test treats the disappearance of 写下想留住的一刻 as the screen having been left for the
        // membership offer.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithTextCount("写下想留住的一刻") == 0 }
    }

    @Test
    fun boardAndSortTogglesAreKeptPerAccount() {
        openFromMe()
        scrollTo("看板")
        compose.onNodeWithText("看板").performClick()
        scrollTo("最新在前")
        compose.onNodeWithText("最新在前").performClick()
        compose.waitForIdle()
        // The toggles are kept in the "mobile_imprint" preferences under keys suffixed with the
        // user's id, so each account has its own.
        val prefs = compose.activity.getSharedPreferences("mobile_imprint", Context.MODE_PRIVATE)
        val id = session.account.userJson.let { com.google.gson.JsonParser.parseString(it).asJsonObject.get("id").asString }
        // getBoolean defaults to false, so a key that was never written fails the check.
        assertEquals(true, prefs.getBoolean("board:$id", false))
        assertEquals(true, prefs.getBoolean("descending:$id", false))
    }
}
