package com.almevio.android.ui.home.components

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Maps an item index to the span computed for the item at that index.
 */
internal class IconPickerItemSpan(
    private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    private val items: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The scope passes through unchanged. Only the index is turned into its item, and that index
     * must exist in items.
     */
    override fun invoke(item: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span.invoke(item, items[index])
    }
}
