/*
 * Opens the delete confirmation by setting the shared flag to true; the delete and cancel handlers
 * set it back to false.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class DailyReviewShowDeleteConfirm(
    private val showDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = true
    }
}
