/*
 * A no-argument callback that pushes the TimelineCalendar route onto the navigation back stack
 * each time it is invoked.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

class TimelineCalendarNavigation(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.TimelineCalendar.route)
    }
}
