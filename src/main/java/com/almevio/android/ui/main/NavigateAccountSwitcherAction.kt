/*
 * Turns a navigate call to the account switcher route into a no-argument function that a screen
 * can take as a callback.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

/**
 * 设置页面导航到账号切换页面操作。
 *
 * 导航到账号切换页面。
 */
internal class NavigateAccountSwitcherAction(
    /** 用于导航的导航控制器 */
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke(): Unit = navController.navigate(Screen.AccountSwitcher.route)
}
