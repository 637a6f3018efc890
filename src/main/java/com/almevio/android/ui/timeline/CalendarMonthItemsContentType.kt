/*
 * Adapts a per-item content-type function to an index-based lookup; the index must be within
 * items.
 */
package com.almevio.android.ui.timeline

private class CalendarMonthItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
