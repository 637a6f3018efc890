/*
 * Test helper: the app's main graph (MainScreenNavHost, with its view models built as MainScreen
 * builds them) on its own, opened at a route, for screens whose rows are not in the build yet.
 */
package com.almevio.android.ui.main

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.almevio.android.viewmodel.DailyReviewViewModel
import com.almevio.android.viewmodel.HomeViewModel
import com.almevio.android.viewmodel.TagManagementViewModel

/** Shows the graph and navigates to [route]; answers the graph's controller. */
fun ComposeContentTestRule.openRoute(route: String): NavHostController {
    lateinit var nav: NavHostController
    setContent {
        val context = LocalContext.current
        nav = rememberNavController()
        MainScreenNavHost(
            PaddingValues(), nav, remember { HomeViewModel(context) }, remember { mutableStateOf("home") },
            viewModel(), context, onLogout = {}, viewModel(), remember { DailyReviewViewModel(context) },
            remember { TagManagementViewModel(context) },
        )
    }
    runOnIdle { nav.navigate(route) }
    waitForIdle()
    return nav
}
