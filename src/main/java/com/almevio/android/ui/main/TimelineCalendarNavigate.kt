/*
 * Pushes the timeline calendar destination onto the back stack, using the route from
 * Screen.TimelineCalendar.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController

import com.almevio.android.ui.navigation.Screen

internal class TimelineCalendarNavigate(private val navController: NavHostController) : () -> Unit {
  override fun invoke() = navController.navigate(Screen.TimelineCalendar.route)
}
