package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo

/**
 * An index outside items throws before contentType is called.
 */
fun ItemsContentTypeSelector(
    contentType: (Todo) -> Any?,
    items: List<Todo>
): (Int) -> Any? = { index -> contentType(items[index]) }
