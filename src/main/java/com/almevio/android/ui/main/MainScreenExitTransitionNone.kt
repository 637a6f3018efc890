/*
 * Exit-transition function for navigation destinations that always returns ExitTransition.None,
 * whatever the scope, so the outgoing screen disappears at once without animation.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry

private object MainScreenExitTransitionNone :
    (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override fun invoke(
        transitionScope: AnimatedContentTransitionScope<NavBackStackEntry>
    ): ExitTransition = ExitTransition.None
}
