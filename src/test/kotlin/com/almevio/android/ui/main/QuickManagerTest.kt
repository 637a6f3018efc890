/*
 * The quick buttons manager (route quick_management) from MainActivity, opened as the app opens it:
 * 首页 → 更多 → Record tools → 快捷管理. Add with tags, edit, delete.
 */
package com.almevio.android.ui.main

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.ui.workspace.MobileSceneViewModel
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Launches the full MainActivity; the session rule has order 0, so the account is logged in before
 * the activity starts.
 */
@RunWith(RobolectricTestRunner::class)
class QuickManagerTest {
    @get:Rule(order = 0)
    val session = LoggedInRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Invokes the node's OnClick semantics action directly instead of a touch at its bounds, so
     * the click does not depend on where the node sits on screen.
     */
    private fun click(text: String) {
        waitText(text)
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /**
     * On timeout, prints the unmerged semantics tree to standard output before rethrowing, so the
     * failing screen can be read in the test log.
     */
    private fun waitText(text: String) = try {
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithTextCount(text) > 0 }
    } catch (e: Throwable) {
        println(compose.onRoot(useUnmergedTree = true).printToString())
        throw e
    }

    /**
     * Reads the account's quick buttons from the backend; after each UI save the test checks this
     * list rather than the screen.
     */
    private fun buttons() = backendCall("GET", "quick-buttons", token = session.account.token)
        .asJsonObject["buttons"].asJsonArray.map { it.asJsonObject }

    @Test
    fun addWithTagsEditAndDelete() {
        // Seeds two custom tags on the profile before the UI checks, so the editor offers 阅读 as a
        // selectable tag.
        backendCall("PUT", "auth/profile", mapOf("settings" to mapOf("customTags" to listOf("工作", "阅读"))), session.account.token)
        waitText("今日记录")
        // The scene prompt of a new account is dismissed first.
        compose.waitUntil(15_000) { session.account.token in MobileSceneViewModel.promptChecked }
        compose.waitForIdle()
        // The prompt does not always show, so it is closed only when its title is present.
        if (compose.onAllNodesWithTextCount("选择场景") > 0) compose.onNodeWithText("返回").performClick()
        compose.onNodeWithContentDescription("更多").performClick()
        click("Record tools")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("快捷管理"))
        click("快捷管理")
        waitText("还没有快捷记录")
        click("新增快捷记录")
        waitText("新快捷记录")
        compose.onNode(hasSetTextAction()).performTextInput("晨读")
        click("阅读")
        click("保存")
        // Comparing against a one-element list also shows that no second button was created.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); buttons().map { it["name"].asString } == listOf("晨读") }
        assertEquals(listOf("阅读"), buttons()[0]["tags"].asJsonArray.map { it.asString })
        // Edit: the saved button opens with its name and tags; a new name is saved in place.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("新快捷记录") == 0 }
        waitText("晨读")
        click("晨读")
        waitText("编辑快捷记录")
        // Replacement rather than input, because the edit form opens with the saved name already
        // in the field.
        compose.onNode(hasSetTextAction()).performTextReplacement("晨读半小时")
        click("保存")
        // Still exactly one button after the edit, so it was updated in place; the tags check
        // below shows the edit kept them.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); buttons().map { it["name"].asString } == listOf("晨读半小时") }
        assertEquals(listOf("阅读"), buttons()[0]["tags"].asJsonArray.map { it.asString })
        // Delete, after confirming.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("编辑快捷记录") == 0 }
        waitText("晨读半小时")
        click("晨读半小时")
        click("删除")
        waitText("确认删除")
        click("确认删除")
        // An empty list on the backend shows the confirmed delete reached the server before the
        // empty-state text is checked.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); buttons().isEmpty() }
        waitText("还没有快捷记录")
    }
}
