/*
 * Only sets the shared adding-record flag to true when invoked; it never clears it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class StartAddingRecord(
    private val addingRecord: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        addingRecord.value = true
    }
}
