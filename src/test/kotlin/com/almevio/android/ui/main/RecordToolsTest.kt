/*
 * The tools screen (route record-tools), the activity calendar (activity-calendar) and the native
 * recording route. Through the routes' destination functions in a graph like the main one, with
 * one HomeViewModel as the shell shares it, until the main graph holds these routes.
 */
package com.almevio.android.ui.main

import com.almevio.android.ComposeHostRule
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.almevio.android.LoggedInRule
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.viewmodel.HomeViewModel
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecordToolsTest {
    @get:Rule(order = 0)
    val session = LoggedInRule()

    @get:Rule(order = 1) val host = ComposeHostRule()

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<ComponentActivity>()

    private lateinit var nav: NavHostController
    private lateinit var home: HomeViewModel
    private val selectedTab = mutableStateOf(Screen.Home.route)

    private fun start() {
        compose.setContent {
            nav = rememberNavController()
            home = remember { HomeViewModel(compose.activity) }
            NavHost(nav, startDestination = Screen.Home.route) {
                composable(Screen.Home.route) { androidx.compose.material3.Text("首页：" + home.selectedDate.value) }
                composable(Screen.Todo.route) { androidx.compose.material3.Text("待办页") }
                composable("record-tools") { recordToolsDestination(navController = nav, selectedTab = selectedTab) }
                composable("activity-calendar") { activityCalendarDestination(homeViewModel = home, navController = nav) }
                composable("native-recording") { nativeRecordingDestination(homeViewModel = home, navController = nav) }
            }
        }
        compose.runOnIdle { nav.navigate("record-tools") }
        compose.waitForIdle()
    }

    // The list is longer than the test screen: scrolls the row in first.
    private fun row(text: String) {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    private fun route() = compose.runOnIdle { nav.currentDestination?.route }

    @Test
    fun toolRowsLeadWhereTheySay() {
        start()
        row("原生记录")
        assertEquals("native-recording", route())
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("今日记录") > 0 }
        compose.runOnIdle { nav.popBackStack() }
        row("活动日历")
        assertEquals("activity-calendar", route())
        compose.onNodeWithContentDescription("返回").performClick()
        assertEquals("record-tools", route())
        row("收集箱")
        assertEquals(Screen.Todo.route, route())
        assertEquals(Screen.Todo.route, selectedTab.value)
    }

    @Test
    fun activityCalendarPicksADateAndReturnsHomeOnIt() {
        start()
        row("活动日历")
        compose.onNode(hasScrollToNodeAction()).performScrollToIndex(1)
        compose.waitForIdle()
        // The heat map's day cells are the small tappable squares, oldest first: the last is today.
        // It shows once the month's records are loaded.
        val cell = with(density()) { 20.dp.toPx() }
        fun days(): List<Int> {
            val tappable = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            return tappable.indices.filter { tappable[it].size.width < cell }
        }
        compose.waitUntil(10_000) { days().size > 1 }
        val days = days()
        compose.onAllNodes(hasClickAction())[days[days.size - 2]].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        assertEquals(Screen.Home.route, route())
        val yesterday = LocalDate.now().minusDays(1).toString()
        assertEquals(yesterday, home.selectedDate.value)
        compose.onNodeWithText("首页：$yesterday").assertExists()
    }

    private fun density() = androidx.compose.ui.unit.Density(compose.activity)
}
