/*
 * Reschedules the held row to today through the view model, doing nothing when the row is null.
 */
package com.almevio.android.ui.workspace

internal class MoveRowToTodayAction(
  private val row: MobileTaskRow?,
  private val model: MobileWorkspaceViewModel,
) : () -> Unit {
  override fun invoke() {
    row?.let { model.moveDate(it, MobileWorkspaceRules.today()) }
  }
}
