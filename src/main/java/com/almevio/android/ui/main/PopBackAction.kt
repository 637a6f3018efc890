/*
 * A no-argument back callback: each call pops one entry off the shared controller's back stack.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController

internal class PopBackAction(
    private val navController: NavHostController
) : Function0<Unit> {

    override fun invoke() {
        navController.popBackStack()
    }
}
