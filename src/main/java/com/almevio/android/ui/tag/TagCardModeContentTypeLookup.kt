/*
 * Returns the content type of the item at a list index via the held function.
 */
package com.almevio.android.ui.tag

private class TagCardModeContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
