/*
 * Back callback for the community page that pops the current destination.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController

internal class MobileCommunityPopBack(private val navController: NavHostController) : () -> Unit {
  override fun invoke() {
    navController.popBackStack()
  }
}
