/*
 * Back callback for the feedback page that pops the current destination off the back stack.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController

internal class MobileFeedbackPopBack(private val navController: NavHostController) : () -> Unit {
  override fun invoke() {
    navController.popBackStack()
  }
}
