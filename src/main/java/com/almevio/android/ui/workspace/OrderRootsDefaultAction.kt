/*
 * Starts root ordering for the held row like OrderRootsAction, but leaves refresh at orderRoots'
 * own default value.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.almevio.android.data.model.Todo

internal class OrderRootsDefaultAction(
  private val row: MobileTaskRow?,
  private val model: MobileWorkspaceViewModel,
  private val state: State<MobileTasksState>,
  private val ordering: MutableState<List<Todo>?>,
  private val orderParent: MutableState<Int?>,
) : () -> Unit {
  override fun invoke() {
    orderRoots(row, model, state, ordering, orderParent)
  }
}
