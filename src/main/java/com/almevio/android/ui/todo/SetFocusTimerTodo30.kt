package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.Todo

internal class SetFocusTimerTodo30(private val focusTimerTodoDelegate: MutableState<Todo?>) :
        (Todo) -> Unit {
    override fun invoke(it: Todo) {
        focusTimerTodoDelegate.value = it
    }
}
