/*
 * Renders the account switcher screen as a navigation destination. Back pops the back stack, while
 * logout and select each build a fresh helper from the stored Context and run it at once.
 */
package com.almevio.android.ui.main

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.account.AccountSwitcherScreen

/**
 * 账号切换页路由处理类，处理 Account Switcher 页面的导航。
 */
class AccountSwitcherRoute(
    private val navController: NavHostController,
    private val context: Context,
    private val onLogout: () -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        AccountSwitcherScreen(
            onBack = { navController.popBackStack() },
            onLogout = {
                LogoutAction(context, onLogout)()
            },
            onSelectAction = {
                AccountSwitcherAction(context)()
            }
        )
    }
}
