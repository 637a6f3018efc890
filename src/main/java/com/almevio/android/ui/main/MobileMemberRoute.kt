/*
 * Renders the membership screen with four callbacks, each wrapping the same NavHostController and
 * performing one navigation action.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.almevio.android.ui.workspace.MobileMemberScreen

/**
 * 移动版会员页：购买跳 native_purchase/{plan}，订单跳 Orders，客服跳 public/SUPPORT。
 */
internal class MobileMemberRoute(private val navController: NavHostController) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
  ) {
    // The arguments are positional, so their order must stay aligned with MobileMemberScreen's
    // parameter list.
    MobileMemberScreen(
      MobileMemberPopBack(navController),
      MobileMemberNavigate(navController),
      MobileMemberOrders(navController),
      MobileMemberSupport(navController),
    )
  }
}
