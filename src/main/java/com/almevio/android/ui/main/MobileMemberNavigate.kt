/*
 * Navigates to native_purchase/{plan}; for example, plan "pro" yields the route
 * "native_purchase/pro".
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController

internal class MobileMemberNavigate(private val navController: NavHostController) :
  (String) -> Unit {
  override fun invoke(plan: String) {
    navController.navigate("native_purchase/$plan")
  }
}
