/*
 * Sets the menu state to false and then calls onEdit, so the menu is already false when onEdit
 * runs.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

// kotlin/jvm/functions/Function0<kotlin/Unit>
internal class MobileTaskDetailContentLambda27_2_1_3_2_1(
  private val `$onEdit`: () -> Unit,
  private val `$menu`: MutableState<Boolean>,
) : () -> Unit {
  override operator fun invoke() {
    `$menu`.value = false
    `$onEdit`()
  }
}
