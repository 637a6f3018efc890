/*
 * Top-bar action row with an add-tag button and a tag-tools button, each forwarding taps to its
 * own callback.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class TagLibraryTopBarActions(
    private val onAdd: () -> Unit,
    private val state: MobileLibraryState,
    private val onTools: () -> Unit,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Adding stays disabled until the library has loaded and while an operation is busy; both
        // conditions must hold.
        IconButton(onClick = onAdd, enabled = state.loaded && !state.busy) {
            Icon(Icons.Rounded.Add, contentDescription = "添加标签")
        }
        // The tools button has no enabled guard and is always tappable.
        IconButton(onClick = onTools) {
            Icon(Icons.Rounded.Tune, contentDescription = "标签工具")
        }
    }
}
