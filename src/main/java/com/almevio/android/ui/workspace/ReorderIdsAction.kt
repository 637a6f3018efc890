/*
 * Sends a new id order for the captured rows to the view model, along with the parent id and a
 * callback that clears the ordering session.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.Todo

internal class ReorderIdsAction(
  private val model: MobileWorkspaceViewModel,
  private val rows: List<Todo>,
  private val orderParent: MutableState<Int?>,
  private val ordering: MutableState<List<Todo>?>,
) : (List<Int>) -> Unit {
  override fun invoke(ids: List<Int>) {
    // currentOrderParent is read on each invoke, so a parent changed after construction is still
    // used.
    model.reorder(rows, ids, currentOrderParent(orderParent), ClearOrderingAfterReorderAction(ordering))
  }
}
