/*
 * Turns a per-item content-type function into an index lookup over items.
 */
package com.almevio.android.ui.workspace

class MobileImprintItemsContentType(val contentType: Function1<Any?, Any?>, val items: List<*>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
