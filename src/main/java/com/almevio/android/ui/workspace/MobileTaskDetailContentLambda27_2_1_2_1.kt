/*
 * Writes false to the shared menu state, undoing the setter that writes true to the same state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

// kotlin/jvm/functions/Function0<kotlin/Unit>
internal class MobileTaskDetailContentLambda27_2_1_2_1(
  private val `$menu`: MutableState<Boolean>,
) : () -> Unit {
  override operator fun invoke() {
    `$menu`.value = false
  }
}
