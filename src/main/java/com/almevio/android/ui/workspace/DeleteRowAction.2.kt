/*
 * Marks the fixed row as pending deletion by storing it in the shared deleting state; no delete
 * happens here.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class DeleteRowAction(
    private val row: MobileTaskRow,
    private val deletingState: MutableState<MobileTaskRow?>
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        deletingState.value = row
    }
}
