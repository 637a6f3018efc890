/*
 * Default key function that returns null for every item.
 */
package com.almevio.android.ui.workspace

object MobileImprintItemsKeyDefault : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
