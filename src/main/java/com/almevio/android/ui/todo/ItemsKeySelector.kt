package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo

fun ItemsKeySelector(
    key: (Todo) -> Any,
    items: List<Todo>
): (Int) -> Any = { index -> key(items[index]) }
