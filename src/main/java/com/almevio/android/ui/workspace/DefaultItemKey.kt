/*
 * Key function that gives null for every item, whatever its value.
 */
package com.almevio.android.ui.workspace

private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
