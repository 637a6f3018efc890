/*
 * Label content for a save button whose text depends on a busy flag fixed at construction.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SaveButtonLabel(
    private val busy: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            text = if (busy) "正在保存…" else "保存",
        )
    }
}
