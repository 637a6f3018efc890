/*
 * Test helper: the app's main graph (MainScreenNavHost) on its own, opened at a route, for screens
 * whose rows in the shell's tabs are not in the build yet.
 */
package com.almevio.android.ui.main

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

/** Shows the graph and navigates to [route]; answers the graph's controller. */
fun ComposeContentTestRule.openRoute(route: String): NavHostController {
    lateinit var nav: NavHostController
    setContent {
        nav = rememberNavController()
        MainScreenNavHost(PaddingValues(), nav, remember { mutableStateOf("home") }, LocalContext.current, onLogout = {})
    }
    runOnIdle { nav.navigate(route) }
    waitForIdle()
    return nav
}
