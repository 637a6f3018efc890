/*
 * Adapts a per-item key function to lookups by list index.
 */
package com.almevio.android.ui.workspace

private class ItemKeyMapper(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
