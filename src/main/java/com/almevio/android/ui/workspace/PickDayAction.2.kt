/*
 * Binds pickDay to one row and the shared day-picker flag as a no-argument callback.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class PickDayAction(
  private val row: MobileTaskRow?,
  private val pickingDay: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    pickDay(row, pickingDay)
  }
}
