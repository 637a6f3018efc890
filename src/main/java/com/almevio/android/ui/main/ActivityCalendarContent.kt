/*
 * Shows the activity calendar heatmap from HomeViewModel's flows. Opening the page starts one
 * stats load and one menu records load, and picking a date sends the user back to the home screen.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.workspace.MobileActivityCalendarScreen
import com.almevio.android.viewmodel.HomeViewModel
import java.util.Date

class ActivityCalendarContent(
    private val homeViewModel: HomeViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // Each collectAsState subscription recomposes this content whenever the view model
        // publishes a new value.
        val summaryStats by homeViewModel.summaryStats.collectAsState()
        val recordCountByDate by homeViewModel.recordCountByDate.collectAsState()
        val isLoadingStats by homeViewModel.isLoadingStats.collectAsState()
        val isLoadingMenuRecords by homeViewModel.isLoadingMenuRecords.collectAsState()

        // 页面进入时加载统计数据
        LaunchedEffect(Unit) {
            // Keyed on Unit, so these loads run once each time the destination enters composition,
            // not on every recomposition.
            homeViewModel.loadSummaryStats()
            homeViewModel.loadMenuRecords()
        }

        // initialDisplayMonth is the current time, taken again on each recomposition. A picked
        // date goes to the view model first, then the stack pops back to Home, which stays on the
        // stack; if Home is absent, nothing is popped.
        MobileActivityCalendarScreen(
            stats = summaryStats,
            counts = recordCountByDate,
            selected = java.util.Date(),
            loading = isLoadingStats,
            recordsLoading = isLoadingMenuRecords,
            onBack = { navController.popBackStack() },
            onDate = { date: Date ->
                // 选中日期后，切换到首页并显示该日期的记录
                homeViewModel.selectDateFromHeatmap(date)
                navController.popBackStack(Screen.Home.route, false)
            }
        )
    }
}
