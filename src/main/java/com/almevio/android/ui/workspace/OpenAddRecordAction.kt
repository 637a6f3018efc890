/*
 * Tap action that opens the add-record form by setting the shared addingRecord flag to true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class OpenAddRecordAction(
    private val addingRecord: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        addingRecord.value = true
    }
}
