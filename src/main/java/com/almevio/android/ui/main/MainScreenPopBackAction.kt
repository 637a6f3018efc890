/*
 * Action that pops the held controller's back stack, returning to the previous destination.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController

private class MainScreenPopBackAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
