/*
 * Ends an ordering session by setting the ordering list to null, exactly as
 * ClearOrderingAfterReorderAction does.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.Todo

internal class ClearOrderingAction(
  private val ordering: MutableState<List<Todo>?>,
) : () -> Unit {
  override fun invoke() {
    setOrdering(ordering, null)
  }
}
