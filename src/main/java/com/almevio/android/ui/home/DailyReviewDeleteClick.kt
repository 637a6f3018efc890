/*
 * Confirmed-delete handler: it clears the confirmation flag before calling onDelete, so the dialog
 * closes before the delete runs.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class DailyReviewDeleteClick(
    private val onDelete: () -> Unit,
    private val showDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
        onDelete()
    }
}
