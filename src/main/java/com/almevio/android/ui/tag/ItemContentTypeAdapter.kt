/*
 * Turns a per-element contentType function into an index-based one by reading items at that index.
 */
package com.almevio.android.ui.tag

/** LazyListScope.items 的 contentType 适配器:按索引取出元素后再求 contentType. */
internal class ItemContentTypeAdapter<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
