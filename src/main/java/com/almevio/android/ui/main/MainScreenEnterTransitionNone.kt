/*
 * Enter-transition function for navigation destinations that always returns EnterTransition.None,
 * whatever the scope, so the incoming screen appears at once without animation.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.navigation.NavBackStackEntry

private object MainScreenEnterTransitionNone :
    (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    override fun invoke(
        transitionScope: AnimatedContentTransitionScope<NavBackStackEntry>
    ): EnterTransition = EnterTransition.None
}
