/*
 * Turns a picked date string into navigation by searching the current review list and setting
 * shared Compose state to open either the detail screen or the editor.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.almevio.android.data.model.DailyReview

internal class DailyReviewDateSelectedAction(
    private val reviews: State<List<DailyReview>>,
    private val selectedReview: MutableState<DailyReview?>,
    private val showDetailScreen: MutableState<Boolean>,
    private val editingDate: MutableState<String?>,
    private val showEditorScreen: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(date: String) {
        // Matching is exact string equality, so the caller's date format must equal the stored
        // one; if several reviews share a date, the first wins.
        val review = reviews.value.find { it.date == date }
        if (review != null) {
            selectedReview.value = review
            showDetailScreen.value = true
        } else {
            // No review for this date yet: open the editor for a new one
            editingDate.value = date
            // Clearing the selection keeps a review picked earlier from reaching the editor for a
            // new date.
            selectedReview.value = null
            showEditorScreen.value = true
        }
    }
}
