/*
 * Wraps the summary card grid as a lazy-list item. Reading keyMetrics.value here recomposes the
 * item when the metrics change, and it adds 16 dp horizontal and 8 dp vertical padding.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almevio.android.viewmodel.KeyMetrics

@Composable
internal fun LazyItemScope.SummaryCardsItem(
    keyMetrics: State<KeyMetrics>,
    isSingleDay: Boolean
) {
    SummaryCardsGrid(
        keyMetrics = keyMetrics.value,
        isSingleDay = isSingleDay,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    )
}
