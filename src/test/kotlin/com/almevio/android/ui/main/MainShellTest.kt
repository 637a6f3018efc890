/*
 * The main shell: bottom tabs, back to 首页, the create menu. Through MainScreen until MainActivity
 * is in the build.
 */
package com.almevio.android.ui.main

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.almevio.android.BackendRule
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ui.workspace.MobileComposer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    // createComposeRule's host activity is not in the app's manifest; register it for Robolectric.
    @get:Rule(order = 1)
    val host = object : org.junit.rules.ExternalResource() {
        override fun before() {
            val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
            org.robolectric.Shadows.shadowOf(context.packageManager)
                .addActivityIfNotPresent(android.content.ComponentName(context, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<ComponentActivity>()

    private fun start() {
        compose.setContent { MainScreen() }
        compose.waitForIdle()
    }

    /** A session as the app restores one: an account in the stand-in and its token in the prefs. */
    private fun seedSession(email: String): String {
        val store = backend.server.store
        val account = synchronized(store) { com.almevio.stub.Account(store.nextId(), email, "secret1", "用户").also { store.accounts += it } }
        val token = store.issueToken(account)
        com.almevio.android.utils.TokenManager(compose.activity).saveToken(token)
        return token
    }

    @Test
    fun scenePromptOpensOncePerToken() {
        val token = seedSession("scene@example.com")
        val entry = androidx.compose.runtime.mutableIntStateOf(0)
        compose.setContent { androidx.compose.runtime.key(entry.intValue) { MainScreen() } }
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount("选择场景") == 1 }
        assert(token in com.almevio.android.ui.workspace.MobileSceneViewModel.promptChecked)
        compose.onNodeWithText("返回").performClick()
        compose.waitForIdle()
        // A new shell for the same token loads no prompt again.
        entry.intValue++
        compose.waitForIdle()
        Thread.sleep(300)
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodesWithTextCount("选择场景"))
        compose.onNodeWithText("首页").assertIsSelected()
    }

    @Test
    fun tabsSwitchAndBackReturnsHome() {
        start()
        compose.onNodeWithText("首页").assertIsSelected()
        compose.onNodeWithText("待办").performClick()
        compose.onNodeWithText("待办").assertIsSelected()
        compose.onNodeWithText("首页").assertIsNotSelected()
        compose.onNodeWithText("时间轴").performClick()
        compose.onNodeWithText("时间轴").assertIsSelected()
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        compose.onNodeWithText("首页").assertIsSelected()
        compose.onNodeWithText("时间轴").assertIsNotSelected()
    }

    @Test
    fun createMenuOnlyOffTheHomeTabAndOtherActionsGoToTheComposer() {
        start()
        assertEquals(0, compose.onAllNodesWithContentDescriptionCount("新建"))
        compose.onNodeWithText("我的").performClick()
        compose.onNodeWithContentDescription("新建").performClick()
        compose.onNodeWithText("记一笔").performClick()
        compose.waitForIdle()
        assertEquals("record", MobileComposer.pending.value)
        MobileComposer.consume()
        // From 我的 the composer is shown on 首页.
        compose.onNodeWithText("首页").assertIsSelected()
        assertEquals(0, compose.onAllNodesWithTextCount("记一笔"))
    }

    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithContentDescriptionCount(text: String) =
        onAllNodes(androidx.compose.ui.test.hasContentDescription(text), useUnmergedTree = true).fetchSemanticsNodes().size
}
