/*
 * Opens the delete confirmation by setting the shared flag that CancelDeleteAction and
 * DeleteThemeAction clear.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class ShowDeleteConfirmAction(
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke(): Unit {
        showDeleteConfirm.value = true
    }
}
