/*
 * Shows the quick-add start time as a padded, medium-weight label in the primary-container
 * foreground color. formatQuickAddMinutes produces the text from initialStartMinutes.
 */
package com.almevio.android.ui.timeline

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class CalendarQuickAddStartLabel(private val initialStartMinutes: Int) {
    @Composable
    operator fun invoke() {
        // Padding, color and font match CalendarQuickAddEndLabel, so the start and end times look
        // alike.
        Text(
            text = formatQuickAddMinutes(initialStartMinutes),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
