package com.almevio.android.ui.home.components

/**
 * Maps an item index to the key computed for the item at that index.
 */
internal class IconPickerItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int) = key(items[index])
}
