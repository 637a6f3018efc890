/*
 * Handles a pick from the source menu: it closes the menu state first, then passes the chosen key
 * to the store.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobilePlanSourceSelect(
    private val store: MobilePlanStore,
    private val key: String,
    private val sourceMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        sourceMenu.value = false
        store.source(key)
    }
}
