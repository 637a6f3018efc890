/*
 * Callback that resets the record state to null.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class ClearRecordAction(private val recordState: MutableState<Int?>) : () -> Unit {
    override fun invoke() {
        recordState.value = null
    }
}
