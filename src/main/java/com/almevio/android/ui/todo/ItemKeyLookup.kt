/*
 * Maps a list index to its item's key by calling key on items[index]. An index outside the list
 * throws.
 */
package com.almevio.android.ui.todo

class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
