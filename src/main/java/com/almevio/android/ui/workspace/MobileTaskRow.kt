package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

data class MobileTaskRow(
    val todo: Todo,
    val day: String,
    val children: List<Todo> = emptyList()
) {
    val key: String get() = "${todo.id}@$day"
}
