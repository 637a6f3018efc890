/*
 * Clears the held row's date by moving it to null; a null row is ignored.
 */
package com.almevio.android.ui.workspace

internal class ClearRowDateAction(
  private val row: MobileTaskRow?,
  private val model: MobileWorkspaceViewModel,
) : () -> Unit {
  override fun invoke() {
    row?.let { model.moveDate(it, null) }
  }
}
