/*
 * Writes the chosen strings to the held row as both its title and its stakeholders, with a refresh
 * requested and a field-clearing onError callback.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.UpdateTodoRequest

internal class UpdateChosenFieldAction(
  private val model: MobileWorkspaceViewModel,
  private val row: MobileTaskRow,
  private val field: MutableState<MobileTaskField?>,
) : (List<String>) -> Unit {
  override fun invoke(chosen: List<String>) {
    // The title is the first chosen entry, and an empty list gives an empty title;
    // clearStakeholders is always sent with the new list.
    model.update(row, UpdateTodoRequest(
      title = chosen.firstOrNull().orEmpty(),
      stakeholders = chosen,
      clearStakeholders = true,
    ), refresh = true, onError = ClearFieldAfterUpdateAction(field))
  }
}
