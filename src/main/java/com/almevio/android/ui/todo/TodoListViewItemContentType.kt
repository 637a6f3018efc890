/*
 * Maps a list index to the content type of the entry at that index.
 */
package com.almevio.android.ui.todo

class TodoListViewItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
