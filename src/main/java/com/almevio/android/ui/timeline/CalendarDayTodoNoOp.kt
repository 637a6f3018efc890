package com.almevio.android.ui.timeline

import com.almevio.android.data.model.Todo

private object CalendarDayTodoNoOp : (Todo) -> Unit {
    override fun invoke(todo: Todo): Unit = Unit
}
