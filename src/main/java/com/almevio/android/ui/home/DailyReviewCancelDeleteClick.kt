/*
 * Closes the delete confirmation by setting the shared flag to false, without deleting anything.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class DailyReviewCancelDeleteClick(
    private val showDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
    }
}
