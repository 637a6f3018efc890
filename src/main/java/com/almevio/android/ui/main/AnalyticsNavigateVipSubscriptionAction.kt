/*
 * Wraps one navigate call as a no-argument function, so a screen can open the VIP subscription
 * route without holding the controller itself.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

/**
 * 数据分析页面导航到VIP订阅操作。
 *
 * 从数据分析页面导航到VIP订阅页面。
 */
internal class AnalyticsNavigateVipSubscriptionAction(
    /** 用于导航的导航控制器 */
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke(): Unit = navController.navigate(Screen.VipSubscription.route)
}
