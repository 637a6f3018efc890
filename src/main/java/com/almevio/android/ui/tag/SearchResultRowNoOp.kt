/*
 * Empty callback for search result rows; invoking it does nothing.
 */
package com.almevio.android.ui.tag

internal object SearchResultRowNoOp : () -> Unit {
    override fun invoke() = Unit
}
