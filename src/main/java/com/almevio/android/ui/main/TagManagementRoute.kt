/*
 * Renders tag management as a destination, passing the view model given at construction and a back
 * callback that pops the shared navigation stack.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.tag.TagManagementScreen
import com.almevio.android.viewmodel.TagManagementViewModel

internal class TagManagementRoute(
    private val tagManagementViewModel: TagManagementViewModel,
    private val navController: NavHostController
) {

    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // Each recomposition builds a fresh callback object that holds only the controller.
        TagManagementScreen(
            viewModel = tagManagementViewModel,
            onBack = TagManagementBack(navController),
        )
    }

}
