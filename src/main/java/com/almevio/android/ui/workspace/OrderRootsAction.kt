/*
 * Starts root ordering for the held row with refresh forced on, reading tasks through the shared
 * State holder.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.almevio.android.data.model.Todo

internal class OrderRootsAction(
  private val row: MobileTaskRow?,
  private val model: MobileWorkspaceViewModel,
  private val state: State<MobileTasksState>,
  private val ordering: MutableState<List<Todo>?>,
  private val orderParent: MutableState<Int?>,
) : () -> Unit {
  override fun invoke() {
    // This is the only difference from OrderRootsDefaultAction: refresh = true is passed
    // explicitly.
    orderRoots(row, model, state, ordering, orderParent, refresh = true)
  }
}
