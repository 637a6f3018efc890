/*
 * Pops the navigation back stack when invoked, acting as the back action of the help page.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController

// ==================== 帮助相关 ====================
internal class PublicHelpBack(
    private val navController: NavHostController
) : () -> Unit {

    override fun invoke() {
        navController.popBackStack()
    }

}
