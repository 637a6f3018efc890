/*
 * "记一笔" (MobileSupplementDialog) from the 时间轴 tab against the stand-in: a tap on empty time
 * opens it, typed text with an inline time and #tags is saved once; a gap is filled slice by slice
 * with save-and-next; the smart-capture switch is stored and prefills today's gap; a quick-button
 * chip fills the form. The save ledger's retry rule is checked against a reply that got lost.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.almevio.android.DIALOG_TEXT_QUALIFIERS
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.backendCall
import com.almevio.android.data.model.TimeRecord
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
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class MobileSupplementDialogTest {
    @get:Rule(order = 0) val session = LoggedInRule("补记用户")
    // Effects run on a StandardTestDispatcher, on the test's main thread as on a device. The rule's
    // default (unconfined) resumed them on the IO thread after each network call, where the sheet's
    // quick-button list was written while the sheet composed its first frame, and never redrawn.
    @OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>(kotlinx.coroutines.test.StandardTestDispatcher())

    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    private val yesterday = java.time.LocalDate.now().minusDays(1).toString()
    private val offset = SimpleDateFormat("XXX", Locale.US).format(Date())
    private fun at(day: String, clock: String) = "${day}T$clock:00$offset"

    private fun seedRecord(day: String, content: String, from: String, to: String) {
        backendCall("POST", "records", TimeRecord(date = day, content = content, startTime = at(day, from), endTime = at(day, to)), session.account.token)
    }

    /** The stored records, as the stand-in keeps them (times as the app sent them). */
    private fun stored(): List<JsonObject> =
        backendCall("GET", "records?limit=500", token = session.account.token).asJsonObject["records"].asJsonArray.map { it.asJsonObject }

    /** Waits for [condition], running the paused main looper's due work on each check. */
    private fun until(timeout: Long, condition: () -> Boolean) = compose.waitUntil(timeout) { ShadowLooper.idleMainLooper(); condition() }

    private fun waitFor(text: String, substring: Boolean = false) =
        until(5_000) { compose.onAllNodesWithTextCount(text, substring) > 0 }

    private fun waitBackend(check: () -> Boolean) = until(5_000) { check() }

    /** Starts the app signed in and opens the 时间轴 tab as a user does. */
    private fun open() {
        until(10_000) { compose.onAllNodesWithTextCount("今日记录") > 0 }
        until(10_000) { session.account.token in MobileSceneViewModel.promptChecked }
        compose.waitForIdle()
        if (compose.onAllNodesWithTextCount("选择场景") > 0) {
            until(5_000) { compose.onAllNodesWithTextCount("返回") > 0 }
            compose.onNodeWithText("返回").performClick()
        }
        compose.onNode(hasText("时间轴") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)).performClick()
    }

    private val sheetOpen get() = compose.onAllNodes(hasTestTag("record-sheet-content")).fetchSemanticsNodes().isNotEmpty()

    /** Taps the list's empty-time row that shows [part] ("… 没有记录 · 补一条" / "… 之后还没记 · 补一条"). */
    private fun tapGap(part: String) {
        until(5_000) { compose.onAllNodes(hasText(part, substring = true) and hasText("补一条", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText(part, substring = true) and hasText("补一条", substring = true)).performClick()
        until(5_000) { sheetOpen }
    }

    @Test
    fun tapOnEmptyTimeOpensTheSheet_inlineTimeAndTagsAreParsed_andTheRecordIsSavedOnce() {
        open()
        // An empty day offers "补一条" at noon.
        tapGap("补一条")
        compose.onNodeWithTag("record-sheet-content").performTextInput("07:00-07:45 晨跑 #运动")
        until(5_000) { compose.onAllNodes(hasText("07:45") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("#运动").assertExists()
        compose.onNodeWithText("保存记录").performClick()

        waitBackend { stored().isNotEmpty() }
        until(5_000) { !sheetOpen }
        val record = stored().single()
        assertEquals("晨跑", record["content"].asString)
        assertEquals(listOf("运动"), record["tags"].asJsonArray.map { it.asString })
        assertEquals("07:00" to "07:45", local(record["startTime"].asString) to local(record["endTime"].asString))
        waitFor("晨跑")
    }

    @Test
    fun aGapIsFilledSliceBySlice_withSaveAndNext() {
        seedRecord(yesterday, "早会", "09:00", "10:00")
        seedRecord(yesterday, "午饭", "11:00", "12:00")
        open()
        compose.onNodeWithText("‹").performClick()
        waitFor("早会")
        compose.onNode(hasText("10:00 – 11:00", substring = true) and hasText("补一条", substring = true)).performClick()
        waitFor("+30m")
        compose.onNodeWithText("+30m").performClick()
        compose.onNodeWithTag("record-sheet-content").performTextInput("整理邮件")
        compose.onNodeWithText("保存并补下一段").performClick()

        // The sheet stays open on the rest of the gap, emptied.
        waitBackend { stored().any { it["content"].asString == "整理邮件" } }
        until(5_000) { compose.onAllNodes(hasTestTag("record-sheet-content") and hasText("整理邮件")).fetchSemanticsNodes().isEmpty() }
        waitFor("10:30")
        compose.onNodeWithTag("record-sheet-content").performTextInput("回电话")
        compose.onNodeWithText("保存记录").performClick()
        waitBackend { stored().any { it["content"].asString == "回电话" } }
        val slices = stored().filter { it["content"].asString in setOf("整理邮件", "回电话") }
            .map { local(it["startTime"].asString) to local(it["endTime"].asString) }.sortedBy { it.first }
        assertEquals(listOf("10:00" to "10:30", "10:30" to "11:00"), slices)
    }

    @Test
    fun smartCaptureSwitchIsStored_andPrefillsFromTheLastRecordsEnd() {
        // A record that ended 70 minutes ago (kept inside today); a second one typed below ends
        // 20 minutes before it, leaving empty time between them.
        val now = java.time.LocalTime.now()
        val end = maxOf(now.minusMinutes(70), java.time.LocalTime.of(1, 0)).withSecond(0).withNano(0)
        seedRecord(today, "写代码", end.minusMinutes(10).toString(), end.toString())
        open()
        tapGap("之后还没记")
        waitFor("✨ 智能接续")
        compose.onNodeWithText("✨ 智能接续").performClick()
        waitFor("✨ 智能接续 · 开")
        waitBackend {
            backendCall("GET", "auth/me", token = session.account.token).asJsonObject["user"].asJsonObject["settings"]
                ?.asJsonObject?.get("smartCaptureEnabled")?.asBoolean == true
        }
        compose.onNodeWithTag("record-sheet-content").performTextInput("${end.minusMinutes(40)}-${end.minusMinutes(30)} 开会")
        compose.onNodeWithText("保存记录").performClick()
        until(5_000) { !sheetOpen }

        // Opened again on the empty time between them, with the switch on and no text, the start
        // follows the last record's end.
        tapGap("${end.minusMinutes(30)} – ")
        until(5_000) { compose.onAllNodes(hasText(end.toString()) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aQuickButtonChipFillsTheForm() {
        backendCall("POST", "quick-buttons", com.almevio.android.data.model.CreateQuickButtonRequest("📖", "读书", listOf("阅读"), "08:00", "09:00", 4), session.account.token)
        open()
        tapGap("补一条")
        until(10_000) { compose.onAllNodesWithTextCount("读书") > 0 }
        compose.onNodeWithText("读书").performClick()
        compose.onNode(hasTestTag("record-sheet-content") and hasText("读书")).assertExists()
        compose.onNodeWithText("#阅读").assertExists()
        compose.onNodeWithText("保存记录").performClick()
        waitBackend { stored().isNotEmpty() }
        val record = stored().single()
        assertEquals(listOf("阅读"), record["tags"].asJsonArray.map { it.asString })
        assertEquals(4, record["rating"].asInt)
    }

    /**
     * The todo picker holds a search field: at 320dp it goes idle (robolectric#8460). The photo is
     * decoded and re-encoded as WebP, which needs the native graphics.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = DIALOG_TEXT_QUALIFIERS)
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aNewTagALinkedTodoARatingAndAPhotoAreSavedWithTheRecord() {
        val todo = backendCall("POST", "todos", com.almevio.android.data.model.CreateTodoRequest(title = "背单词", taskDate = today), session.account.token).asJsonObject
        val todoId = (todo["todo"]?.asJsonObject ?: todo)["id"].asInt
        open()
        tapGap("补一条")
        compose.onNodeWithTag("record-sheet-content").performTextInput("复习笔记")
        // A new tag made in the tag dialog.
        compose.onNodeWithText("+ 添加标签").performScrollTo().performClick()
        until(10_000) { compose.onAllNodes(hasTestTag("task-tag-query")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("task-tag-query").performTextReplacement("英语")
        compose.onNodeWithText("新建标签").performClick()
        until(5_000) { compose.onAllNodes(hasTestTag("task-tag-selected-英语")).fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("确定").performClick()
        waitFor("#英语")
        compose.onNodeWithText("不关联").performScrollTo().performClick()
        until(5_000) { compose.onAllNodesWithTextCount("背单词", substring = true) > 0 }
        compose.onNodeWithText("背单词", substring = true).performClick()
        until(5_000) { compose.onAllNodesWithTextCount("搜索待办") == 0 }
        compose.onNodeWithContentDescription("4 星").performScrollTo().performClick()

        val file = java.io.File.createTempFile("supplement", ".png")
        file.outputStream().use { android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        compose.onNodeWithContentDescription("添加图片").performScrollTo().performClick()
        val activity = org.robolectric.Shadows.shadowOf(compose.activity)
        val picker = activity.nextStartedActivityForResult
        compose.runOnUiThread {
            activity.receiveResult(picker.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(file)))
        }
        until(10_000) { compose.onAllNodes(hasContentDescription("记录图片 1")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("保存记录").performClick()

        waitBackend { stored().isNotEmpty() }
        val record = stored().single()
        assertEquals("复习笔记", record["content"].asString)
        assertEquals(listOf("英语"), record["tags"].asJsonArray.map { it.asString })
        assertEquals(todoId, record["todoId"].asInt)
        assertEquals(4, record["rating"].asInt)
        assertEquals(1, record["images"].asJsonArray.size())
    }

    private fun local(iso: String) = java.time.OffsetDateTime.parse(iso).atZoneSameInstant(java.time.ZoneId.systemDefault()).toLocalTime().toString()

    @Test
    fun aRetryAfterALostReplyFindsTheSavedRecordInsteadOfPostingAgain() = runBlocking {
        val rows = mutableListOf<JsonObject>()
        var posts = 0
        var loseReply = true
        val api = object : MobileLibraryAPI {
            override suspend fun call(path: String, method: String, body: JsonObject?): JsonObject {
                val data = if (method == "POST") {
                    posts++
                    val row = body!!.deepCopy().apply { addProperty("id", posts) }
                    rows += row
                    if (loseReply) throw java.io.IOException("连接中断")
                    obj("record" to row)
                } else {
                    obj("records" to com.google.gson.JsonArray().apply { rows.forEach { add(it) } }, "pagination" to obj("pages" to 1))
                }
                return obj("success" to true, "data" to data)
            }
        }
        val ledger = MobileSupplementLedger()
        val engine = MobileSupplementEngine(api, { "token-a" }, ledger)
        val body = MobileSupplementRules.body(1_700_000_000_000, 1_700_001_800_000, "复盘", listOf("工作"), 3, emptyList(), null)

        assertTrue(runCatching { engine.save(body, "intent-1") }.isFailure)
        assertTrue("intent-1" in ledger.pending)
        // A changed body under the same unconfirmed intent is refused.
        val edited = MobileSupplementRules.body(1_700_000_000_000, 1_700_001_800_000, "复盘2", listOf("工作"), 3, emptyList(), null)
        assertTrue(runCatching { engine.save(edited, "intent-1") }.isFailure)

        loseReply = false
        engine.save(body, "intent-1")
        assertEquals(1, posts)
        assertTrue("intent-1" in ledger.done && "intent-1" !in ledger.pending)
        // Saving a done intent again posts nothing.
        engine.save(body, "intent-1")
        assertEquals(1, posts)
    }
}
