/*
 * Supplies a row label whose text is chosen by the busy flag, read from the State when the label
 * composes, so it switches whenever busy changes.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private fun MobileTagLibraryScreenMergeLabel(
    state: State<MobileLibraryState>
): @Composable RowScope.() -> Unit = {
    Text(text = if (state.value.busy) "\u5408\u5e76\u4e2d\u2026" else "\u786e\u8ba4\u5408\u5e76")
}
