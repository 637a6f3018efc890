package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.Todo

internal class ResetOrderingAction(
  private val row: MobileTaskRow?,
  private val ordering: MutableState<List<Todo>?>,
  private val orderParent: MutableState<Int?>,
) : () -> Unit {
  override fun invoke() {
    // Both holders are set together so they refer to the same row, and a null row leaves both
    // untouched.
    row?.let {
      setOrdering(ordering, it.children)
      setOrderParent(orderParent, it.todo.id)
    }
  }
}
