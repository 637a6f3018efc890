/*
 * Maps a list index to the key of the entry at that index.
 */
package com.almevio.android.ui.todo

class TodoListViewItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
