/*
 * The quick buttons manager (route quick_management), opened from the tools screen's row in the
 * main graph: add with tags, edit, delete. Through the main graph (MainGraph) with its navController, a
 * session seeded as the app restores one, until MainActivity shows the shell.
 */
package com.almevio.android.ui.main

import com.almevio.android.ComposeHostRule
import androidx.activity.ComponentActivity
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
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ui.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuickManagerTest {
    @get:Rule(order = 0)
    val session = LoggedInRule()

    @get:Rule(order = 1) val host = ComposeHostRule()

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<ComponentActivity>()

    private lateinit var nav: NavHostController

    private fun click(text: String) {
        waitText(text)
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    private fun waitText(text: String) = try {
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount(text) > 0 }
    } catch (e: Throwable) {
        println(compose.onRoot(useUnmergedTree = true).printToString())
        throw e
    }

    private fun buttons() = backendCall("GET", "quick-buttons", token = session.account.token)
        .asJsonObject["buttons"].asJsonArray.map { it.asJsonObject }

    @Test
    fun addWithTagsEditAndDelete() {
        backendCall("PUT", "auth/profile", mapOf("settings" to mapOf("customTags" to listOf("工作", "阅读"))), session.account.token)
        compose.setContent {
            nav = rememberNavController()
            com.almevio.android.MainGraph(nav)
        }
        compose.runOnIdle { nav.navigate("record-tools") }
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("快捷管理"))
        click("快捷管理")
        assertEquals(Screen.QuickManagement.route, compose.runOnIdle { nav.currentDestination?.route })
        waitText("还没有快捷记录")
        click("新增快捷记录")
        waitText("新快捷记录")
        compose.onNode(hasSetTextAction()).performTextInput("晨读")
        click("阅读")
        click("保存")
        compose.waitUntil(10_000) { buttons().map { it["name"].asString } == listOf("晨读") }
        assertEquals(listOf("阅读"), buttons()[0]["tags"].asJsonArray.map { it.asString })
        // Edit: the saved button opens with its name and tags; a new name is saved in place.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("新快捷记录") == 0 }
        waitText("晨读")
        click("晨读")
        waitText("编辑快捷记录")
        compose.onNode(hasSetTextAction()).performTextReplacement("晨读半小时")
        click("保存")
        compose.waitUntil(10_000) { buttons().map { it["name"].asString } == listOf("晨读半小时") }
        assertEquals(listOf("阅读"), buttons()[0]["tags"].asJsonArray.map { it.asString })
        // Delete, after confirming.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("编辑快捷记录") == 0 }
        waitText("晨读半小时")
        click("晨读半小时")
        click("删除")
        waitText("确认删除")
        click("确认删除")
        compose.waitUntil(10_000) { buttons().isEmpty() }
        waitText("还没有快捷记录")
    }
}
