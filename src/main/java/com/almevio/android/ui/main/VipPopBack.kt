/*
 * Back callback for the VIP subscription page that pops the current destination.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController

internal class VipPopBack(private val navController: NavHostController) : () -> Unit {
  override fun invoke() {
    navController.popBackStack()
  }
}
