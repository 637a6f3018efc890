/*
 * Pops the navigation back stack when invoked, giving the notifications screen its back action.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController

// ==================== 通知相关 ====================
internal class NotificationsBack(
    private val navController: NavHostController
) : () -> Unit {

    override fun invoke() {
        navController.popBackStack()
    }

}
