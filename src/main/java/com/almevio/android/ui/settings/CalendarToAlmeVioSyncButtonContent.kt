/*
 * Draws the content of the calendar-to-AlmeVio sync button: a fixed text label, led by a 16.dp
 * white spinner whenever isRunning is true.
 */
package com.almevio.android.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.CalendarToAlmeVioSyncButtonContent(
    isRunning: Boolean
) {
    // Spinner shown in front of the label while a sync is in progress
    if (isRunning) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
        // Being in RowScope, spinner, gap and label line up horizontally; when idle, both spinner
        // and gap are left out.
        Spacer(Modifier.width(6.dp))
    }
    Text("立即同步")
}
