/*
 * Renders the standalone focus destination through MobileStandaloneFocusScreen. Closing it pops
 * the back stack, which returns to whichever screen opened focus.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.workspace.MobileStandaloneFocusScreen

@Composable
internal fun AnimatedContentScope.NavigateFocusDestination(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController
) {
    // The first two parameters keep their default values.
    MobileStandaloneFocusScreen(
        onBack = { navController.popBackStack() }
    )
}
