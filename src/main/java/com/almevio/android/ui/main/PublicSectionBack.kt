/*
 * Pops the navigation back stack when invoked, serving as a public page's back action.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController

// ==================== 公开页相关 ====================
internal class PublicSectionBack(
    private val navController: NavHostController
) : () -> Unit {

    override fun invoke() {
        navController.popBackStack()
    }

}
