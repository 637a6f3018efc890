package com.almevio.android.ui.workspace

import com.almevio.android.data.model.TodoStatus
import com.almevio.android.data.model.UpdateTodoRequest

internal class UpdateStatusAction(
  private val row: MobileTaskRow?,
  private val model: MobileWorkspaceViewModel,
) : (TodoStatus) -> Unit {
  override fun invoke(status: TodoStatus) {
    row?.let {
      // COMPLETED gives progress 100, IN_PROGRESS gives 1 and any other status gives 0.
      model.update(it, UpdateTodoRequest(
        status = status.value,
        progress = if (status == TodoStatus.COMPLETED) 100 else if (status == TodoStatus.IN_PROGRESS) 1 else 0,
      ))
    }
  }
}
