/*
 * Maps a list index to its item's content type; an index out of range throws.
 */
package com.almevio.android.ui.tag

private class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
