/*
 * Closes the floating delete confirmation by clearing its holder, then calls onDelete with the
 * captured day, so the dialog is dismissed before deletion runs.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileImprintContent34DeleteConfirm(
    private val onDelete: (String) -> Unit,
    private val targetDay: String,
    private val floatingConfirmDelete: MutableState<String?>,
) : Function0<Unit> {

    override fun invoke() {
        floatingConfirmDelete.value = null
                    onDelete(targetDay)
    }
}
