/*
 * Key function that returns null for every item it gets.
 */
package com.almevio.android.ui.timeline

private object CalendarMonthItemsKeyNull : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
