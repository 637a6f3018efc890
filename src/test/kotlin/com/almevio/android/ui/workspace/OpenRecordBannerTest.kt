/*
 * The running record from MainActivity, logged in as the app restores a session: the task detail's
 * 开始做 begins a record titled from the todo and linked to it; the banner's live clock, edit the
 * start, finish into a record, discard.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import com.almevio.android.DIALOG_TEXT_QUALIFIERS
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.backendCall
import com.almevio.android.failNextInsert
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = DIALOG_TEXT_QUALIFIERS)
class OpenRecordBannerTest {
    @get:Rule(order = 0)
    val session = LoggedInRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun waitText(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithTextCount(text, substring) > 0 }

    private fun click(text: String) = compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    private fun openRecord() = backendCall("GET", "auth/me", token = session.account.token)
        .asJsonObject["user"].asJsonObject["settings"].asJsonObject["openRecord"]

    private fun records() = backendCall("GET", "records?startDate=${LocalDate.now().minusDays(1)}&endDate=${LocalDate.now().plusDays(1)}", token = session.account.token)
        .asJsonObject["records"].asJsonArray.map { it.asJsonObject }

    /** A todo for today, the 待办 tab, its detail and 开始做: the banner shows. */
    private fun begin(title: String): Int {
        val id = backendCall("POST", "todos", mapOf("title" to title, "taskDate" to LocalDate.now().toString()), session.account.token)
            .asJsonObject["id"].asInt
        waitText("今日记录")
        compose.waitUntil(15_000) { session.account.token in MobileSceneViewModel.promptChecked }
        compose.waitForIdle()
        if (compose.onAllNodesWithTextCount("选择场景") > 0) click("返回")
        compose.onNode(hasText("待办") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)).performClick()
        waitText(title)
        click(title)
        waitText("开始做")
        click("开始做")
        waitText("完成")
        return id
    }

    /** The banner's "…" menu (the banner may lie below the fold: no touch). */
    private fun menu() {
        compose.onNodeWithContentDescription("更多操作").performSemanticsAction(SemanticsActions.OnClick)
        waitText("编辑")
    }

    /** Edit: the start moves an hour and a half back, and the clock follows. */
    private fun moveStartBack() {
        menu()
        click("编辑")
        val earlier = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(System.currentTimeMillis() - 90 * 60_000L))
        compose.onNode(hasSetTextAction() and hasText("开始时间", substring = true)).performTextReplacement(earlier)
        click("保存")
        waitText("01:3", substring = true)
    }

    @Test
    fun beginLinkedEditStartAndFinishIntoARecord() {
        val todo = begin("周报")
        assertEquals(todo, openRecord().asJsonObject["todoId"].asInt)
        // The linked todo turns in progress once the timer runs.
        compose.waitUntil(5_000) {
            backendCall("GET", "todos/$todo", token = session.account.token).asJsonObject["status"].asString == "in-progress"
        }
        moveStartBack()
        // Finish: one record linked to the todo; the open record is gone.
        click("完成")
        waitText("计时已保存")
        val saved = records()
        assertEquals(1, saved.size)
        assertEquals(todo, saved[0]["todoId"].asInt)
        assertTrue(openRecord().isJsonNull)
        click("知道了")
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("完成") == 0 }
    }

    @Test
    fun aFinishWhoseSaveFailedOnTheServerSavesOnTheNextTap() {
        begin("周报")
        moveStartBack()
        session.failNextInsert("records")
        click("完成")
        waitText("操作结果暂未确认，请刷新后核对。")
        click("完成")
        waitText("计时已保存")
        assertEquals(1, records().size)
        assertTrue(openRecord().isJsonNull)
    }

    @Test
    fun discardDropsTheRunningRecordWithoutSavingOne() {
        begin("读书")
        menu()
        click("放弃")
        compose.onNodeWithText("放弃当前计时？").assertExists()
        compose.onNodeWithText("放弃").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("完成") == 0 }
        // The banner closes before the stand-in hears of it.
        compose.waitUntil(5_000) { openRecord().isJsonNull }
        assertEquals(0, records().size)
    }
}
