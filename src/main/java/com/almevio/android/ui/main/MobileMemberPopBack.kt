/*
 * Back callback for the mobile membership page that pops the current destination.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController

internal class MobileMemberPopBack(private val navController: NavHostController) : () -> Unit {
  override fun invoke() {
    navController.popBackStack()
  }
}
