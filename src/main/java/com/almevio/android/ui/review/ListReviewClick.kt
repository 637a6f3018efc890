/*
 * Binds one review to onReviewClick, so invoking it passes the whole review rather than just its
 * date.
 */
package com.almevio.android.ui.review

import com.almevio.android.data.model.DailyReview

internal class ListReviewClick(
    private val onReviewClick: (DailyReview) -> Unit,
    private val review: DailyReview,
) : () -> Unit {
    override fun invoke() = onReviewClick(review)
}
