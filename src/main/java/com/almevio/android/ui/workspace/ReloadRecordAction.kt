/*
 * Callback that clears the record state, then asks the store to load again.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class ReloadRecordAction(private val store: MobilePlanStore, private val recordState: MutableState<Int?>) : () -> Unit {
    override fun invoke() {
        recordState.value = null
        store.load()
    }
}
