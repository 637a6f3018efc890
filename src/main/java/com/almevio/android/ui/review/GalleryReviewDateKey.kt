package com.almevio.android.ui.review

import com.almevio.android.data.model.DailyReview

// Uses the review date as the stable item key in the gallery grid.
internal object GalleryReviewDateKey : (DailyReview) -> Any? {
    /**
     * Keys must be unique within the grid, so two reviews sharing a date would clash.
     */
    override fun invoke(review: DailyReview): Any = review.date
}
