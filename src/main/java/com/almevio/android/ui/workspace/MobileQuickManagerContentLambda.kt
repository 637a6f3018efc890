/*
 * Supplies the content of a lazy list for the quick-item manager. Each call emits a header row,
 * then optional error, loading, item and empty rows, then a footer, always in that order. Several
 * rows share the same state, list and colors, and the callbacks are only passed on to the row
 * composables.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme

internal class MobileQuickManagerContentLambda(
    private val state: MobileLibraryState,
    private val list: List<MobileQuickItem>,
    private val limit: Int,
    private val colors: ColorScheme,
    private val snapshot: MobileLibrarySnapshot,
    private val onRetry: () -> Unit,
    private val tagColors: Map<String, String>,
    private val onEdit: (MobileQuickItem) -> Unit,
    private val onAdd: () -> Unit,
    private val onLegacy: () -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(LazyColumn: LazyListScope) {
        LazyColumn.item {
            QuickManagerLimitHeader(
                limit = limit,
                colors = colors,
                state = state,
                snapshot = snapshot,
                list = list,
            )
        }
        // The banner shows whenever an error is present, whatever the loading flag or list
        // contents.
        state.error?.let { error ->
            LazyColumn.item {
                QuickManagerErrorBanner(
                    error = error,
                    onRetry = onRetry,
                )
            }
        }
        // While reloading with items already present, the items stay visible instead of this
        // placeholder.
        if (state.loading && list.isEmpty()) {
            LazyColumn.item {
                QuickManagerLoadingPlaceholder(colors = colors)
            }
        }
        if (list.isNotEmpty()) {
            // All items go into a single lazy row rather than one row per item.
            LazyColumn.item {
                QuickManagerItemList(
                    colors = colors,
                    list = list,
                    tagColors = tagColors,
                    state = state,
                    onEdit = onEdit,
                )
            }
        }
        // Requires loaded, so an empty list before the first load shows no empty message.
        if (state.loaded && list.isEmpty()) {
            LazyColumn.item {
                QuickManagerEmptyPlaceholder(colors = colors)
            }
        }
        LazyColumn.item {
            QuickManagerFooter(
                state = state,
                snapshot = snapshot,
                list = list,
                limit = limit,
                onAdd = onAdd,
                colors = colors,
                onLegacy = onLegacy,
            )
        }
    }
}
