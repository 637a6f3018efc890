/*
 * Adapts setField into a one-argument callback that stores the chosen MobileTaskField in the
 * shared holder.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class SetFieldAction(
  private val field: MutableState<MobileTaskField?>,
) : (MobileTaskField) -> Unit {
  override fun invoke(it: MobileTaskField) {
    setField(field, it)
  }
}
