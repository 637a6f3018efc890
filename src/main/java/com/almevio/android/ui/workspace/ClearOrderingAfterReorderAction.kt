/*
 * Sets the ordering list to null and serves as the completion callback that ReorderIdsAction hands
 * to reorder.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.Todo

internal class ClearOrderingAfterReorderAction(
  private val ordering: MutableState<List<Todo>?>,
) : () -> Unit {
  override fun invoke() {
    setOrdering(ordering, null)
  }
}
