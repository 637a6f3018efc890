/*
 * Renders the help screen as a navigation destination, giving it only a back callback that pops
 * the shared stack.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.help.HelpScreen

internal class HelpRoute(
    private val navController: NavHostController
) {

    /**
     * The back stack entry is never read.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        HelpScreen(
            onBack = HelpBack(navController),
        )
    }

}
