/*
 * An indexed lazy-list item builder that shows one grid row of member themes per index and passes
 * on the selection state, preview key and pick callback.
 */
package com.almevio.android.ui.theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class VipRowsItems(
    private val vipRows: List<List<MobileTheme>>,
    private val selected: String,
    private val previewKey: String?,
    private val onPick: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, rowIndex: Int) {
        // rowIndex indexes vipRows directly, so the item count must not exceed vipRows.size.
        ThemeGridRow(vipRows[rowIndex], selected, previewKey, onPick)
    }
}
