/*
 * Turns an index-and-item key function into an index-only one over items.
 */
package com.almevio.android.ui.workspace

class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(index, items.get(index))
    }
}
