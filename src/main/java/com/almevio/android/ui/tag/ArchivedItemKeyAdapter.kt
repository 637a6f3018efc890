/*
 * Turns a per-element key function into an index-based one by reading items at that index.
 */
package com.almevio.android.ui.tag

/** LazyListScope.items 的 key 适配器(归档版本):按索引取出元素后再求 key. */
internal class ArchivedItemKeyAdapter<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
