/*
 * Closes the menu by setting its state to false and then calls onMoveToday, in that order, so the
 * menu is already closed during the callback.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

// kotlin/jvm/functions/Function0<kotlin/Unit>
internal class MobileTaskDetailContentLambda27_2_1_3_4_1(
  private val `$onMoveToday`: () -> Unit,
  private val `$menu`: MutableState<Boolean>,
) : () -> Unit {
  override operator fun invoke() {
    `$menu`.value = false
    `$onMoveToday`()
  }
}
