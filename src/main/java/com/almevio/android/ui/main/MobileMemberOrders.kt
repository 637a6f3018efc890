package com.almevio.android.ui.main

import androidx.navigation.NavHostController

import com.almevio.android.ui.navigation.Screen

/**
 * Pushes the orders destination, whose route comes from Screen.Orders, onto the back stack.
 */
internal class MobileMemberOrders(private val navController: NavHostController) : () -> Unit {
  override fun invoke() = navController.navigate(Screen.Orders.route)
}
