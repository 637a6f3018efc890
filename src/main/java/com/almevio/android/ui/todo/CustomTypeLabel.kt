/*
 * Draws one repeat-type option as padded text whose color and weight change with the selection
 * flag; it handles no clicks itself.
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
fun CustomTypeLabel(isSelected: Boolean, label: String) {
    // When selected, the text uses the theme's primary color at medium weight; otherwise it uses
    // onSurfaceVariant at normal weight.
    Text(
        label,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
        color = if (isSelected) primary else MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 13.sp,
        fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal
    )
}
