/*
 * Turns a per-item key lambda into a lookup by list index.
 */
package com.almevio.android.ui.todo

private class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
