/*
 * A key or content-type function that returns null for every item, whatever its input.
 */
package com.almevio.android.ui.todo

object NullItemKey : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? = null
}
