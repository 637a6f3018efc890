/*
 * Maps a list index to its item's content type, which may be null.
 */
package com.almevio.android.ui.workspace

private class ItemContentTypeMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
