/*
 * Ends record editing by setting the Int? edit-record state to null.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearEditRecordAction(
    private val editRecordState: MutableState<Int?>
) : () -> Unit {
    override fun invoke() { editRecordState.value = null }
}
