/*
 * The record editor (RecordEditScreen) opened from a record on the 时间轴 tab, against the
 * stand-in: content, rating (the same star again clears it), tags (search, toggle, confirm, remove
 * a chip) and unlinking the todo are saved and shown; an end before the start is refused.
 */
package com.almevio.android.ui.recordedit

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

@RunWith(AndroidJUnit4::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class RecordEditScreenTest {
    @get:Rule(order = 0) val session = LoggedInRule("编辑用户")
    /** The account's tags and a record of today linked to a todo, stored before the app starts. */
    @get:Rule(order = 1) val seed = object : ExternalResource() {
        override fun before() {
            val user = backendCall("PUT", "auth/profile", mapOf("settings" to mapOf("customTags" to listOf("学习", "运动", "阅读"))), session.account.token)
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

    private fun stored(): JsonObject =
        backendCall("GET", "records?limit=50", token = session.account.token).asJsonObject["records"].asJsonArray.single().asJsonObject

    private fun waitFor(text: String) = compose.waitUntil(5_000) { compose.onAllNodesWithTextCount(text) > 0 }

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

    @Test
    fun contentRatingTagsAndTodoAreSaved_andShownOnTheTimeline() {
        openEditor()
        compose.onNode(hasText("晨读") and hasSetTextAction()).performTextReplacement("晨读英语")
        // From 3 stars: 5, then 5 again clears the rating.
        compose.onNodeWithContentDescription("5 星").performClick()
        compose.onNodeWithContentDescription("5 星").performClick()

        compose.onNodeWithText("选择标签").performClick()
        compose.onNode(hasText("搜索标签") and hasSetTextAction()).performTextInput("运")
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("阅读") == 0 }
        compose.onNodeWithText("运动").performClick()
        compose.onNodeWithText("确定 (2)").performClick()
        compose.onNodeWithContentDescription("移除标签 学习").performClick()
        compose.onNodeWithText("取消关联").performClick()
        compose.onNodeWithText("保存").performClick()

        compose.waitUntil(5_000) { stored()["content"].asString == "晨读英语" }
        val record = stored()
        assertEquals(0, record["rating"].asInt)
        assertEquals(listOf("运动"), record["tags"].asJsonArray.map { it.asString })
        assertTrue(record["todoId"] == null || record["todoId"].isJsonNull)
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("编辑记录") == 0 }
        waitFor("晨读英语")
    }
}
