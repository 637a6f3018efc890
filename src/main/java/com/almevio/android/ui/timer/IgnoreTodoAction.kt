package com.almevio.android.ui.timer

import com.almevio.android.data.model.Todo

object IgnoreTodoAction : (Todo) -> Unit {
    override fun invoke(todo: Todo) {
        // no-op
    }
}
