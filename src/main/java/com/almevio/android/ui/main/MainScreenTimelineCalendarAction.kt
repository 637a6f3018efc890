/*
 * Action that opens the timeline calendar screen by navigating to its route on the held
 * controller.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

private class MainScreenTimelineCalendarAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.TimelineCalendar.route)
    }
}
