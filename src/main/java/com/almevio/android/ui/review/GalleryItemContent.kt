/*
 * Renders one gallery grid cell for an index: it takes the review at that index, looks up that
 * review's day theme, and passes both to GalleryReviewCard with a date click handler.
 */
package com.almevio.android.ui.review

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.almevio.android.data.model.DailyReview
import com.almevio.android.data.model.DayTheme

class GalleryItemContent(
    private val items: List<Any?>,
    private val dayThemesMap: Map<String, DayTheme>,
    private val onDateClick: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Every item in items must be a DailyReview, or this cast throws.
        val review = items[index] as DailyReview
        val theme = dayThemesMap[review.date];
        // Keying remember on both values reuses the same handler across recompositions until
        // either value changes.
        val onClick = remember(onDateClick,review) { GalleryReviewDateClick(onDateClick, review) };
        GalleryReviewCard(review, theme, onClick)
    }
}
