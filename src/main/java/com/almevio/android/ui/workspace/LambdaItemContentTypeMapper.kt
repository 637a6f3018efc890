/*
 * Looks up the item at an index and returns its contentType, possibly null.
 */
package com.almevio.android.ui.workspace

private class LambdaItemContentTypeMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
