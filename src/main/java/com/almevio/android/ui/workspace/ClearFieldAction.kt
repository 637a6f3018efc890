/*
 * Resets the selected task field to null.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearFieldAction(
  private val field: MutableState<MobileTaskField?>,
) : () -> Unit {
  override fun invoke() {
    field.value = null
  }
}
