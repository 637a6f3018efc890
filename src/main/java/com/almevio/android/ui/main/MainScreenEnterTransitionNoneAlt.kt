/*
 * Returns EnterTransition.None for every transition scope, so a destination using it as its enter
 * transition shows up immediately with no animation.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.navigation.NavBackStackEntry

private object MainScreenEnterTransitionNoneAlt :
    (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    override fun invoke(
        transitionScope: AnimatedContentTransitionScope<NavBackStackEntry>
    ): EnterTransition = EnterTransition.None
}
