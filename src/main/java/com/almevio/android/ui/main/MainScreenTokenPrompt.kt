/*
 * Handles a prompt result for a token. The token is always recorded as prompted, and a checked
 * result for the currently stored token opens Scene.
 */
package com.almevio.android.ui.main

import android.app.Activity
import android.content.Context
import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.workspace.MobileSceneViewModel
import com.almevio.android.utils.TokenManager

internal class MainScreenTokenPrompt(
    private val token: String,
    private val context: Context,
    private val navController: NavHostController
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        MobileSceneViewModel.promptChecked.add(token)
        if (checked && token == TokenManager(context).getToken()) {
            val route = navController.currentBackStackEntry?.destination?.route
            // Navigation needs Home on top and a focused window; a context that is not an Activity
            // gives null here, so navigation is skipped.
            if (route == Screen.Home.route && (context as? Activity)?.window?.decorView?.hasWindowFocus() == true) {
                navController.navigate(Screen.Scene.route)
            }
        }
    }
}
