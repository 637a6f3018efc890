/*
 * Writes the chosen strings to the held row as its stakeholders, keeping its title, with a refresh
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
    // The title is sent unchanged; clearStakeholders is always sent with the new list.
    model.update(row, UpdateTodoRequest(
      title = row.todo.title,
      stakeholders = chosen,
      clearStakeholders = true,
    ), refresh = true, onError = ClearFieldAfterUpdateAction(field))
  }
}
