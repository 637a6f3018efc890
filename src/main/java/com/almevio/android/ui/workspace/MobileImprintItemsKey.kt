/*
 * Turns a per-item key function into an index lookup over items, so an index outside the list
 * throws.
 */
package com.almevio.android.ui.workspace

class MobileImprintItemsKey(val key: Function1<Any?, Any?>, val items: List<*>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int) = key(items[index])
}
