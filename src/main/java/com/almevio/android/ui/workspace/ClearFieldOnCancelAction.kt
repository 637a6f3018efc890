/*
 * Resets the selected task field to null, with the same effect as ClearFieldAction and
 * ClearFieldAfterDismissAction.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearFieldOnCancelAction(
  private val field: MutableState<MobileTaskField?>,
) : () -> Unit {
  override fun invoke() {
    setField(field, null)
  }
}
