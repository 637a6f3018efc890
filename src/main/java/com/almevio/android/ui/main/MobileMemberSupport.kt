/*
 * Pushes the public support page using the fixed route public/SUPPORT.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController

internal class MobileMemberSupport(private val navController: NavHostController) : () -> Unit {
  override fun invoke() = navController.navigate("public/SUPPORT")
}
