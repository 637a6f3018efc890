/*
 * Wraps tag-statistics state as a callable lazy-list item that renders it in a table card.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.almevio.android.data.model.TagStatUI

/** 标签统计 */
internal class TagStatsItem(private val tagStats: State<List<TagStatUI>>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Reading value during composition recomposes the card whenever the list changes.
        TagStatsTableCard(tagStats.value)
    }
}
