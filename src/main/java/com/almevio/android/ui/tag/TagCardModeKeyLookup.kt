/*
 * Returns the held key function's result for the item at a list index.
 */
package com.almevio.android.ui.tag

private class TagCardModeKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
