package com.almevio.android.ui.review

import com.almevio.android.data.model.DailyReview

// Uses the review date as the stable item key in the list.
internal object ListReviewDateKey : (DailyReview) -> Any? {
    /**
     * Dates must be unique in the list; a duplicate key makes the lazy list throw.
     */
    override fun invoke(review: DailyReview): Any = review.date
}
