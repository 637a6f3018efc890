/*
 * Pops the navigation back stack when invoked, serving as a no-argument back callback for screens.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController

// ==================== 标签相关 ====================
internal class TagManagementBack(
    private val navController: NavHostController
) : () -> Unit {

    override fun invoke() {
        navController.popBackStack()
    }

}
