/*
 * Maps a list index to the content type of items[index]. Unlike ItemKeyLookup, the result may be
 * null, and an index outside the list throws.
 */
package com.almevio.android.ui.todo

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
