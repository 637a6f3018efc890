/*
 * Shows feedback by reusing the community screen with a back callback, a "feedback" string and a
 * true flag.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.almevio.android.ui.workspace.MobileCommunityScreen

internal class MobileFeedbackRoute(private val navController: NavHostController) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
  ) {
    // The extra arguments are positional, so their meaning follows MobileCommunityScreen's
    // parameter order.
    MobileCommunityScreen(
      MobileFeedbackPopBack(navController),
      "feedback",
      true,
    )
  }
}
