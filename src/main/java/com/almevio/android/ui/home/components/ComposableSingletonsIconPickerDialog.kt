/*
 * Holds a close icon and an empty composable for an icon picker dialog, each created once with the
 * object and reused on every read.
 */
package com.almevio.android.ui.home.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object ComposableSingletonsIconPickerDialog {

    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            contentDescription = "关闭",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * Draws nothing, for slots that must be filled but stay blank.
     */
    internal val emptyContent: @Composable () -> Unit = { }
}
