/*
 * Returns ExitTransition.None for every transition scope, so a destination using it as its exit
 * transition leaves immediately with no animation.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry

private object MainScreenExitTransitionNoneAlt :
    (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override fun invoke(
        transitionScope: AnimatedContentTransitionScope<NavBackStackEntry>
    ): ExitTransition = ExitTransition.None
}
