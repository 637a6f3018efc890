/*
 * Places the summary metrics grid in a lazy list item, padded 16.dp horizontally and 8.dp
 * vertically.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.almevio.android.viewmodel.KeyMetrics

/** 汇总卡片 LazyColumn 项。 */
private class SummaryCardsItemContent(
    private val isSingleDay: Boolean,
    private val keyMetrics: State<KeyMetrics>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // isSingleDay is a plain value fixed at construction, while the metrics come from State
        // and recompose the grid when they change.
        SummaryCardsGrid(
            keyMetrics = keyMetrics.value,
            isSingleDay = isSingleDay,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
    }
}
