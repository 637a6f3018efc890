/*
 * Stores a tapped review as the selection and shows the detail screen, matching the date-selected
 * action's branch for an existing review.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.DailyReview

internal class OpenReviewDetailAction(
    private val selectedReview: MutableState<DailyReview?>,
    private val showDetailScreen: MutableState<Boolean>
) : (DailyReview) -> Unit {
    override fun invoke(review: DailyReview) {
        selectedReview.value = review
        showDetailScreen.value = true
    }
}
