/*
 * Renders the notifications destination, whose only wiring is a back callback sharing the route's
 * NavHostController.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.notifications.NotificationsScreen

internal class NotificationsRoute(
    private val navController: NavHostController
) {

    /**
     * The back stack entry is never read, so no route arguments reach the screen.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        NotificationsScreen(
            onBack = NotificationsBack(navController),
        )
    }

}
