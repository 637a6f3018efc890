/*
 * Renders the daily review card at a list index, with its theme looked up by date and click and
 * delete callbacks bound to that review.
 */
package com.almevio.android.ui.review

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.almevio.android.data.model.DailyReview
import com.almevio.android.data.model.DayTheme

internal class DailyReviewItemContent(
    private val items: List<DailyReview>,
    private val dayThemesMap: Map<String, DayTheme>,
    private val onReviewClick: (DailyReview) -> Unit,
    private val onReviewDelete: (DailyReview) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val review = items[index]
        // The theme is null when the map has no entry for the review's date.
        val theme = dayThemesMap[review.date]
        // Keyed on the callback and the review, so the lambda is rebuilt only when either changes.
        val onClick = remember(onReviewClick, review) { { onReviewClick(review) } }
        val onDelete = remember(onReviewDelete, review) { { onReviewDelete(review) } }
        DailyReviewCard(
            review = review, theme = theme, onClick = onClick, onDelete = onDelete,
        )
    }
}
