/*
 * Renders the public screen fixed to its help page and wires five callbacks to the shared
 * NavHostController: one pops the stack, one pushes another public page by name, and three push
 * fixed routes for orders, native help and private feedback.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.workspace.MobilePublicPage
import com.almevio.android.ui.workspace.MobilePublicScreen

internal class PublicHelpRoute(
    private val navController: NavHostController
) {

    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        MobilePublicScreen(
            page = MobilePublicPage.HELP,
            onBack = PublicHelpBack(navController),
            onPage = PublicHelpNavigate(navController),
            onOrders = PublicHelpOrders(navController),
            onNative = PublicHelpNativeHelp(navController),
            onFeedback = PublicHelpPrivateFeedback(navController),
        )
    }

}
