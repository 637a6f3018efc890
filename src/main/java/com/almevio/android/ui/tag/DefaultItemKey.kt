/*
 * Key function that returns null for every item, whatever the item is.
 */
package com.almevio.android.ui.tag

internal object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
