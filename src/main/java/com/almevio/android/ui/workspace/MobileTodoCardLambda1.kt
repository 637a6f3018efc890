package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

internal object MobileTodoCardLambda1 : ((Todo) -> Unit) {
    override fun invoke(todo: Todo) = Unit
}
