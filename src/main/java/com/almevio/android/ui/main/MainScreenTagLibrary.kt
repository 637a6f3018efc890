/*
 * Renders the tag library destination, passing the screen three callbacks that share one
 * NavHostController (back, tag tools, membership), so every choice acts on the same back stack.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.workspace.MobileTagLibraryScreen

// ==================== 标签相关 ====================
internal class MainScreenTagLibrary(
    private val navController: NavHostController
) {

    /**
     * The back stack entry argument is accepted but never read.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        MobileTagLibraryScreen(
            onBack = { navController.popBackStack() },
            onTools = TagToolsNavigation(navController),
            onMembership = { navController.openMembership() },
        )
    }

}
