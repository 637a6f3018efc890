/*
 * Hides the create dialog by setting its shared visibility flag to false.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

class CloseCreateDialog(private val showCreateDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showCreateDialog.value = false }
}
