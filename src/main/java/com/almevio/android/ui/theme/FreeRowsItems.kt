/*
 * An indexed lazy-list item builder that shows one grid row of free themes per index and passes on
 * the selection, preview key and pick callback.
 */
package com.almevio.android.ui.theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class FreeRowsItems(
    private val freeRows: List<List<MobileTheme>>,
    private val selected: String,
    private val previewKey: String?,
    private val onPick: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, rowIndex: Int) {
        // rowIndex indexes freeRows directly, so the list's item count must not exceed
        // freeRows.size.
        ThemeGridRow(freeRows[rowIndex], selected, previewKey, onPick)
    }
}
