/*
 * Routes timeline_tools (TimelineRoute → TimelineScreen) and imprint_tools (DailyReviewComposable →
 * DailyReviewScreen) through the main graph, with a session seeded as the app restores one; no
 * row of the shell opens them yet.
 */
package com.almevio.android.ui.main

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.almevio.android.ComposeHostRule
import com.almevio.android.LoggedInRule
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ui.navigation.Screen
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimelineRoutesTest {
    @get:Rule(order = 0) val session = LoggedInRule("路由用户")
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()

    private lateinit var nav: NavHostController

    private fun open(route: String) {
        compose.setContent {
            nav = rememberNavController()
            com.almevio.android.MainGraph(nav)
        }
        compose.runOnIdle { nav.navigate(route) }
    }

    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithTextCount(text) > 0 }

    @Test
    fun timelineToolsOpensTheToolsTimeline() {
        open(Screen.TimelineTools.route)
        waitFor("对比")
    }

    @Test
    fun imprintToolsOpensTheReviewTools() {
        open(Screen.ImprintTools.route)
        waitFor("每日复盘")
    }
}
