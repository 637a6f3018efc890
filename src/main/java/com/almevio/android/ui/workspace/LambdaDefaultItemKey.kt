/*
 * Returns null as the key for any item, ignoring its value.
 */
package com.almevio.android.ui.workspace

private object LambdaDefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
