/*
 * The record editor (RecordEditScreen) opened from a record on the 时间轴 tab, against the
 * stand-in: content, rating (the same star again clears it), start and end time, tags (search, show all,
 * toggle, confirm, remove a chip), unlinking the todo and images (at most 9, one removed) are saved
 * and shown; an end before the start is refused; a record is deleted after confirming.
 */
package com.almevio.android.ui.recordedit

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.backendCall
import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ui.workspace.MobileSceneViewModel
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class RecordEditScreenTest {
    @get:Rule(order = 0) val session = LoggedInRule("编辑用户")
    /** The account's 14 tags and a record of today 09:00–10:00 linked to a todo, stored before the app starts. */
    @get:Rule(order = 1) val seed = object : ExternalResource() {
        override fun before() {
            val tags = listOf("学习", "运动", "阅读") + (4..14).map { "标签$it" }
            val user = backendCall("PUT", "auth/profile", mapOf("settings" to mapOf("customTags" to tags)), session.account.token)
            ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("almevio_prefs", Context.MODE_PRIVATE).edit()
                .putString("user_info", user.asJsonObject["user"].toString()).commit()
            val todo = backendCall("POST", "todos", CreateTodoRequest(title = "背单词", taskDate = today), session.account.token).asJsonObject
            val todoId = (todo["todo"]?.asJsonObject ?: todo)["id"].asInt
            backendCall("POST", "records", TimeRecord(date = today, content = "晨读", tags = listOf("学习"), startTime = at("09:00"), endTime = at("10:00"), rating = 3, todoId = todoId), session.account.token)
        }
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    private fun at(clock: String) = "${today}T$clock:00" + SimpleDateFormat("XXX", Locale.US).format(Date())

    private fun records() = backendCall("GET", "records?limit=50", token = session.account.token).asJsonObject["records"].asJsonArray
    private fun stored(): JsonObject = records().single().asJsonObject
    private fun local(iso: String) = java.time.OffsetDateTime.parse(iso).atZoneSameInstant(java.time.ZoneId.systemDefault()).toLocalTime().toString()

    private fun waitFor(text: String) = compose.waitUntil(5_000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithTextCount(text) > 0 }

    /** Starts the app signed in, opens the 时间轴 tab and taps the record, as a user does. */
    private fun openEditor() {
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("今日记录") > 0 }
        compose.waitUntil(10_000) { session.account.token in MobileSceneViewModel.promptChecked }
        compose.waitForIdle()
        if (compose.onAllNodesWithTextCount("选择场景") > 0) compose.onNodeWithText("返回").performClick()
        compose.onNode(hasText("时间轴") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)).performClick()
        waitFor("晨读")
        compose.onNodeWithText("晨读").performClick()
        waitFor("编辑记录")
        waitFor("取消关联")
    }

    /** Opens the start or end time picker ([which]) and taps [hour] on its dial; the minutes stay. */
    private fun pickHour(which: String, hour: Int) {
        compose.onNode(hasText("$which ${today.substring(5)}", substring = true) and SemanticsMatcher.keyIsDefined(SemanticsActions.OnClick)).performClick()
        val dial = SemanticsMatcher("dial $hour") { node ->
            node.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() }.any { it.startsWith("$hour ") } &&
                SemanticsActions.OnClick in node.config
        }
        compose.onNode(dial).performClick()
        compose.onNodeWithText("确定").performClick()
    }

    /** The tag dialog holds a search field: at 320dp it goes idle (robolectric#8460). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h891dp")
    fun contentRatingTimeTagsTodoAndImagesAreSaved_andShownOnTheTimeline() {
        openEditor()
        compose.onNode(hasText("晨读") and hasSetTextAction()).performTextReplacement("晨读英语")
        // From 3 stars: 5, then 5 again clears the rating.
        compose.onNodeWithContentDescription("5 星").performClick()
        compose.onNodeWithContentDescription("5 星").performClick()
        pickHour("开始", 8)
        pickHour("结束", 11)

        // Tags: search finds 运动; the 14th tag shows only after 显示全部; the chip 学习 is removed.
        compose.onNodeWithText("选择标签").performClick()
        compose.onNode(hasSetTextAction() and hasText("搜索标签")).performTextInput("运")
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("阅读") == 0 }
        compose.onNodeWithText("运动").performClick()
        compose.onNode(hasSetTextAction() and hasText("运")).performTextReplacement("")
        assertEquals(0, compose.onAllNodesWithTextCount("标签14"))
        compose.onNodeWithText("显示全部").performClick()
        compose.onNodeWithText("标签14").performClick()
        compose.onNodeWithText("确定 (3)").performClick()
        compose.onNodeWithContentDescription("移除标签 学习").performClick()
        compose.onNodeWithText("取消关联").performClick()

        // Ten pictures picked: nine are kept, then one is removed.
        val files = (1..10).map { n ->
            java.io.File.createTempFile("record$n", ".png").apply {
                outputStream().use { android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        compose.onNodeWithText("添加图片", substring = true).performScrollTo().performClick()
        val activity = org.robolectric.Shadows.shadowOf(compose.activity)
        val picker = activity.nextStartedActivityForResult
        compose.runOnUiThread {
            val clip = android.content.ClipData.newRawUri(null, android.net.Uri.fromFile(files[0]))
            files.drop(1).forEach { clip.addItem(android.content.ClipData.Item(android.net.Uri.fromFile(it))) }
            activity.receiveResult(picker.intent, android.app.Activity.RESULT_OK, android.content.Intent().apply { clipData = clip })
        }
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithTextCount("图片 (9/9)") > 0 }
        compose.onAllNodesWithContentDescription("移除图片").onFirst().performClick()
        waitFor("图片 (8/9)")
        compose.onNodeWithText("保存").performClick()

        compose.waitUntil(5_000) { stored()["content"].asString == "晨读英语" }
        val record = stored()
        assertEquals(0, record["rating"].asInt)
        assertEquals("08:00" to "11:00", local(record["startTime"].asString) to local(record["endTime"].asString))
        assertEquals(listOf("运动", "标签14"), record["tags"].asJsonArray.map { it.asString })
        assertTrue(record["todoId"] == null || record["todoId"].isJsonNull)
        assertEquals(8, record["images"].asJsonArray.size())
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("编辑记录") == 0 }
        waitFor("晨读英语")
    }

    @Test
    fun anEndBeforeTheStartIsRefused() {
        openEditor()
        pickHour("结束", 8)
        compose.onNodeWithText("保存").performClick()
        waitFor("保存失败: 请检查记录的日期和时间")
        assertEquals("10:00", local(stored()["endTime"].asString))
        assertEquals(1, compose.onAllNodesWithTextCount("编辑记录"))
    }

    @Test
    fun aRecordIsDeletedAfterConfirming() {
        openEditor()
        compose.onNodeWithContentDescription("删除记录").performClick()
        waitFor("确定要删除这条记录吗？此操作无法撤销。")
        compose.onNodeWithText("删除").performClick()
        compose.waitUntil(5_000) { records().size() == 0 }
        compose.waitUntil(5_000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithTextCount("晨读") == 0 }
    }
}
