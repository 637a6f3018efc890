/*
 * Keeps the time picker dialog's fixed composable pieces as vals of one object, so each lambda is
 * created once, on first access to the object, and reused on every read.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsClockTimePickerDialog {

    /**
     * The RowScope receiver lets this label fill a row-based slot such as a button's content.
     */
    internal val confirmLabel: @Composable RowScope.() -> Unit = {
        Text("确认", fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }

    /**
     * Emits nothing, for a composable slot that must be filled but should stay blank.
     */
    internal val emptyContent: @Composable () -> Unit = { }

    internal val cancelIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            contentDescription = "取消",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
