/*
 * Pops the navigation back stack when invoked, serving as the help screen's back action.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController

// ==================== 帮助相关 ====================
internal class HelpBack(
    private val navController: NavHostController
) : () -> Unit {

    override fun invoke() {
        navController.popBackStack()
    }

}
