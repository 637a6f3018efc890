/*
 * Renders the community screen with only a back callback and leaves its other parameters at their
 * defaults.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.almevio.android.ui.workspace.MobileCommunityScreen

internal class MobileCommunityRoute(private val navController: NavHostController) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
  ) {
    // MobileFeedbackRoute reuses this same screen with a "feedback" string and a true flag.
    MobileCommunityScreen(
      MobileCommunityPopBack(navController),
    )
  }
}
