package com.almevio.android.ui.todo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember

import com.almevio.android.data.model.Todo

@Composable
internal fun rememberSetFocusTimerTodoAction(
    focusTimerTodo: MutableState<Todo?>
): (Todo) -> Unit {
    return remember(focusTimerTodo) {
        SetFocusTimerTodoAction(focusTimerTodo)
    }
}

@Stable
private class SetFocusTimerTodoAction(
    private val focusTimerTodo: MutableState<Todo?>
) : (Todo) -> Unit {
    override fun invoke(it: Todo) {
        focusTimerTodo.value = it
    }
}
