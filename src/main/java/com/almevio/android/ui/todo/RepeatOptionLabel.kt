/*
 * Draws the text of one repeat option and uses its styling to show whether that option is the
 * selected one.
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
internal fun RepeatOptionLabel(isSelected: Boolean, label: String) {
    Text(
        label,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
        fontSize = 13.sp,
        fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
        color = if (isSelected) primary
        else MaterialTheme.colorScheme.onSurfaceVariant
    )
}
