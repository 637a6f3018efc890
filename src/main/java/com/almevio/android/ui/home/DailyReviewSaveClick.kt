/*
 * Save handler that passes the current review text to onSave.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class DailyReviewSaveClick(
    private val hasChanges: Boolean,
    private val onSave: (String) -> Unit,
    private val reviewContent: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Does nothing if hasChanges is false or the text is empty; hasChanges is fixed when the
        // object is built, but the text is read at click time.
        if (hasChanges && reviewContent.value.isNotEmpty()) {
            onSave(reviewContent.value)
        }
    }
}
