/*
 * A no-argument callback that pushes the TimelineTools route onto the navigation back stack each
 * time it runs.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

class TimelineToolsNavigation(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.TimelineTools.route)
    }
}
