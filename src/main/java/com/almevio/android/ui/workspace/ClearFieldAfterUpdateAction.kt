/*
 * Resets the selected task field to null and is passed as onError by UpdateChosenFieldAction.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearFieldAfterUpdateAction(
  private val field: MutableState<MobileTaskField?>,
) : () -> Unit {
  override fun invoke() {
    setField(field, null)
  }
}
