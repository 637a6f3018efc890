/*
 * Binds one review to onDateClick, so invoking it passes that review's date string.
 */
package com.almevio.android.ui.review

import com.almevio.android.data.model.DailyReview

internal class GalleryReviewDateClick(
    private val onDateClick: (String) -> Unit,
    private val review: DailyReview,
) : () -> Unit {
    override fun invoke() = onDateClick(review.date)
}
