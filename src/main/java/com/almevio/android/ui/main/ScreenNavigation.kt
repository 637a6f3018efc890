/*
 * Navigates to whichever Screen it is given by pushing that screen's route, with no extra
 * navigation options.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

// 导航辅助函数
class ScreenNavigation(
    private val navController: NavHostController
) : (Screen) -> Unit {
    override fun invoke(it: Screen) {
        navController.navigate(it.route)
    }

}
