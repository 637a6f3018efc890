/*
 * Sets the Int? edit-record state to null, with the same effect as ClearEditRecordAction.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearEditRecordNestedAction(
    private val editRecordState: MutableState<Int?>
) : () -> Unit {
    override fun invoke() { editRecordState.value = null }
}
