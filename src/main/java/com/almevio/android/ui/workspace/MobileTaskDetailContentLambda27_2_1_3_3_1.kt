/*
 * Writes false to the menu state before calling onOrder, so the menu is closed by the time onOrder
 * starts.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

// kotlin/jvm/functions/Function0<kotlin/Unit>
internal class MobileTaskDetailContentLambda27_2_1_3_3_1(
  private val `$onOrder`: () -> Unit,
  private val `$menu`: MutableState<Boolean>,
) : () -> Unit {
  override operator fun invoke() {
    `$menu`.value = false
    `$onOrder`()
  }
}
