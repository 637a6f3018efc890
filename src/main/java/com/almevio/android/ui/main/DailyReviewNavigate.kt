/*
 * Pushes the daily review destination onto the back stack, using the route from
 * Screen.DailyReview.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController

import com.almevio.android.ui.navigation.Screen

internal class DailyReviewNavigate(private val navController: NavHostController) : () -> Unit {
  override fun invoke() = navController.navigate(Screen.DailyReview.route)
}
