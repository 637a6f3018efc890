package com.almevio.android.ui.todo

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.Todo

class DeleteTodoAction(
    private val ctx: Context,
    private val editingTodo: MutableState<Todo?>
) : () -> Unit {
    /**
     * Only clears the editing target and shows a short toast; nothing else happens here.
     */
    override fun invoke() {
        editingTodo.value = null
        Toast.makeText(ctx, "已删除", Toast.LENGTH_SHORT).show()
    }
}
