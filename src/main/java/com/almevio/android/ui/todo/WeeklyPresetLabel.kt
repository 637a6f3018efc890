/*
 * Draws a weekly preset's label as padded text, colored and weighted by the selection flag in the
 * same way as the repeat-type labels.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.primary

@Composable
fun WeeklyPresetLabel(preset: WeeklyPreset, isSelected: Boolean) {
    // When selected, the text uses primary at medium weight; otherwise it uses onSurfaceVariant at
    // normal weight.
    Text(
        preset.label,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
        color = if (isSelected) primary else MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 13.sp,
        fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal
    )
}
