/*
 * The running record: begin with a title and a linked todo, the banner's live clock, edit the
 * start, finish into a record, discard. Through the start sheet and the banner on one shared store
 * (no screen in the build shows them yet), a session seeded as the app restores one.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.ComposeHostRule
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpenRecordBannerTest {
    @get:Rule(order = 0)
    val session = LoggedInRule()

    @get:Rule(order = 1) val host = ComposeHostRule()

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<ComponentActivity>()

    private var saved = 0

    private fun start() {
        compose.setContent {
            val store = remember { MobileOpenRecordStore.get(compose.activity) }
            var starting by remember { mutableStateOf(false) }
            Column {
                MobileOpenRecordBanner(store) { saved++ }
                TextButton(onClick = { starting = true }) { Text("新计时") }
                if (starting) MobileTimerStartSheet(store, onDismiss = { starting = false })
            }
        }
        compose.waitForIdle()
    }

    private fun waitText(text: String, substring: Boolean = false) =
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount(text, substring) > 0 }

    private fun openRecord() = backendCall("GET", "auth/me", token = session.account.token)
        .asJsonObject["user"].asJsonObject["settings"].asJsonObject["openRecord"]

    private fun begin(content: String) {
        compose.onNodeWithText("新计时").performClick()
        compose.onNode(hasSetTextAction() and hasText("正在做")).performTextInput(content)
    }

    @Test
    fun beginLinkedEditStartAndFinishIntoARecord() {
        val todo = backendCall("POST", "todos", mapOf("title" to "周报", "taskDate" to LocalDate.now().toString()), session.account.token)
            .asJsonObject["id"].asInt
        start()
        begin("整理周报材料")
        compose.onNodeWithText("关联待办").performClick()
        waitText("周报 · ", substring = true)
        compose.onNodeWithText("周报 · ", substring = true).performClick()
        compose.onNodeWithText("关联待办：", substring = true).assertExists()
        compose.onNodeWithText("开始").performClick()
        waitText("完成")
        compose.onNodeWithText("整理周报材料").assertExists()
        assertEquals(todo, openRecord().asJsonObject["todoId"].asInt)
        // The linked todo turns in progress once the timer runs.
        compose.waitUntil(5_000) {
            backendCall("GET", "todos/$todo", token = session.account.token).asJsonObject["status"].asString == "in-progress"
        }
        // Edit: the start moves an hour and a half back, and the clock follows.
        compose.onNodeWithContentDescription("更多操作").performClick()
        compose.onNodeWithText("编辑").performClick()
        val earlier = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(System.currentTimeMillis() - 90 * 60_000L))
        compose.onNode(hasSetTextAction() and hasText("开始时间", substring = true)).performTextReplacement(earlier)
        compose.onNodeWithText("保存").performClick()
        waitText("01:3", substring = true)
        // Finish: one record over the edited span, linked to the todo; the open record is gone.
        compose.onNodeWithText("完成").performClick()
        waitText("计时已保存")
        val records = backendCall("GET", "records?startDate=${LocalDate.now().minusDays(1)}&endDate=${LocalDate.now().plusDays(1)}", token = session.account.token)
            .asJsonObject["records"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("整理周报材料"), records.map { it["content"].asString })
        assertEquals(todo, records[0]["todoId"].asInt)
        assertTrue(openRecord().isJsonNull)
        compose.onNodeWithText("知道了").performClick()
        assertEquals(0, compose.onAllNodesWithTextCount("完成"))
        assertTrue(saved >= 1)
    }

    @Test
    fun discardDropsTheRunningRecordWithoutSavingOne() {
        start()
        begin("读书")
        compose.onNodeWithText("开始").performClick()
        waitText("完成")
        compose.onNodeWithContentDescription("更多操作").performClick()
        compose.onNodeWithText("放弃").performClick()
        compose.onNodeWithText("放弃当前计时？").assertExists()
        compose.onNodeWithText("放弃").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("完成") == 0 }
        // The banner closes before the stand-in hears of it.
        compose.waitUntil(5_000) { openRecord().isJsonNull }
        val records = backendCall("GET", "records?startDate=${LocalDate.now().minusDays(1)}&endDate=${LocalDate.now().plusDays(1)}", token = session.account.token)
            .asJsonObject["records"].asJsonArray
        assertEquals(0, records.size())
    }
}
