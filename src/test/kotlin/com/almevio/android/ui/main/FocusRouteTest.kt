/*
 * Route mobile_focus (MainScreenFocusDestination → MobileStandaloneFocusScreen) through the main
 * graph with a session seeded as the app restores one: the task picker lists the open todos from
 * the stand-in, picking one retitles the timer, quick focus goes back to a free session, and back
 * pops the route. No control of the shell sends the create menu's "focus" action yet.
 */
package com.almevio.android.ui.main

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ComposeHostRule
import com.almevio.android.ui.navigation.Screen
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FocusRouteTest {
    @get:Rule(order = 0) val session = LoggedInRule("专注用户")
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()

    private lateinit var nav: NavHostController

    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithTextCount(text, substring = true) > 0 }

    @Test
    fun pickerChoosesTheTaskToFocusOn() {
        val token = session.account.token
        backendCall("POST", "todos", mapOf("title" to "读论文", "taskDate" to LocalDate.now().toString()), token)
        val done = backendCall("POST", "todos", mapOf("title" to "已办完"), token).asJsonObject["id"].asInt
        backendCall("PUT", "todos/$done", mapOf("status" to "completed"), token)
        compose.setContent {
            nav = rememberNavController()
            com.almevio.android.MainGraph(nav)
        }
        compose.runOnIdle { nav.navigate(Screen.Focus.route) }
        waitFor("开始专注")
        compose.onNodeWithContentDescription("更换任务").performClick()
        waitFor("读论文")
        // Completed todos are not offered.
        assertEquals(0, compose.onAllNodesWithTextCount("已办完", substring = true))
        compose.onNodeWithText("读论文", substring = true).performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("选择专注任务") == 0 }
        waitFor("读论文")
        compose.onNodeWithContentDescription("更换任务").performClick()
        compose.onNodeWithText("快速专注").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("读论文", substring = true) == 0 }
        compose.onNodeWithContentDescription("返回").performClick()
        compose.runOnIdle { assertEquals(Screen.Home.route, nav.currentDestination?.route) }
    }
}
