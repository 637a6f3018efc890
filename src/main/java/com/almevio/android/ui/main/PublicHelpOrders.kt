package com.almevio.android.ui.main

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

// ==================== 帮助相关 ====================
internal class PublicHelpOrders(
    private val navController: NavHostController
) : () -> Unit { override fun invoke() = navController.navigate(Screen.Orders.route) }
