/*
 * Composable label for one time-filter option. It takes its text from filterLabel and is bold only
 * when this option equals the selected filter.
 */
package com.almevio.android.ui.review

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.almevio.android.viewmodel.DailyReviewViewModel

internal class FilterOptionLabel(
    private val filter: DailyReviewViewModel.TimeFilter,
    private val selectedFilter: DailyReviewViewModel.TimeFilter
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = filterLabel(filter),
            fontWeight = if (filter == selectedFilter) FontWeight.Bold else FontWeight.Normal,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
