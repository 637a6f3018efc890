/*
 * Opens the editor for today. If a review for today exists, it goes in through selectedReview.
 * Otherwise editingDate is set to today's date string for a new entry.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.almevio.android.data.model.DailyReview
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class EditTodayReviewAction(
    private val todayReview: State<DailyReview?>,
    private val editingDate: MutableState<String?>,
    private val selectedReview: MutableState<DailyReview?>,
    private val showEditorScreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val review = todayReview.value
        if (review != null) {
            // In both branches exactly one of editingDate and selectedReview ends non-null, the
            // same split the date-selected action leaves.
            editingDate.value = null
            selectedReview.value = review
        } else {
            // No review for today yet: start a new one dated today
            editingDate.value = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
            selectedReview.value = null
        }
        showEditorScreen.value = true
    }
}
