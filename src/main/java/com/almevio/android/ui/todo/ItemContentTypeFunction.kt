/*
 * Adapts a per-item content-type lambda into a lookup by list index.
 */
package com.almevio.android.ui.todo

private class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the list access throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
