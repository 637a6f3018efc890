/*
 * Gives a null content type for every index, after first reading items[index].
 */
package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo

fun GridItemsDefaultContentType(
    items: List<Todo>
): (Int) -> Any? = { index ->
    items[index]
    null
}
