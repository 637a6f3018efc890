/*
 * Default content-type function that gives null for any item.
 */
package com.almevio.android.ui.workspace

object MobileImprintItemsContentTypeDefault : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
