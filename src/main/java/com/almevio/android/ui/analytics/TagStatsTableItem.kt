/*
 * Renders TagStatsTableCard as a lazy list item from a State of tag statistics.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.almevio.android.data.model.TagStatUI

class TagStatsTableItem(
    private val tagStats: State<List<TagStatUI>>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading .value during composition recomposes the table when the list changes.
        TagStatsTableCard(tagStats.value)
    }
}
