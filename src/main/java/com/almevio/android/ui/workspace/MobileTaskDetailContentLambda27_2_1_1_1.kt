/*
 * Sets the shared menu state to true, so any composable that reads this state recomposes and sees
 * true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

// kotlin/jvm/functions/Function0<kotlin/Unit>
internal class MobileTaskDetailContentLambda27_2_1_1_1(
  private val `$menu`: MutableState<Boolean>,
) : () -> Unit {
  override operator fun invoke() {
    `$menu`.value = true
  }
}
