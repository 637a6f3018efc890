/*
 * Composable label for the archive menu entry that reads the state while composing, so the text
 * changes when the archived list changes.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private class ArchiveLabelContent(
    private val name: String,
    private val state: State<MobileLibraryState>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The first fixed label shows when the name is absent from the archived list, including
        // when snapshot or account is null, and the second shows when it is present.
        Text(
            text = if (!state.value.snapshot?.account?.archived.orEmpty().contains(name)) {
                "\u5f52\u6863"
            } else {
                "\u53d6\u6d88\u5f52\u6863"
            },
        )
    }
}
