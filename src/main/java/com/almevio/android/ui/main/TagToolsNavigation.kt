/*
 * A no-argument callback that pushes the tag tools route each time it runs, so repeated calls
 * stack duplicate entries.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

internal class TagToolsNavigation(
    private val navController: NavHostController
) : Function0<Unit> {

    override fun invoke() {
        navController.navigate(Screen.TagTools.route)
    }
}
