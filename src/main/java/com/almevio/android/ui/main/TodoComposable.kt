package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.almevio.android.ui.todo.TodoScreen

/**
 * 待办模块的Composable封装
 */
internal class TodoComposable(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The action captures only the controller; no data from the back stack entry is passed
        // along.
        TodoScreen(onNavigateToTimelineCalendar = NavigateTimelineCalendarAction(navController))
    }
}
