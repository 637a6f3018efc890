/*
 * Builds the inside of the more-fields toggle button from the shared showMoreFields flag: an icon,
 * a 4 dp gap and a short text label, all in the theme's onSurfaceVariant colour. It only reads the
 * flag; ToggleMoreFieldsAction is what flips it.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class MoreFieldsButtonContent(private val showMoreFields: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
            // When the fields are shown the icon points up (ExpandLess), and when they are hidden
            // it points down (ExpandMore).
            val icon = if (showMoreFields.value) Icons.Default.ExpandLess else Icons.Default.ExpandMore
            val iconTint = MaterialTheme.colorScheme.onSurfaceVariant
            Icon(icon, null, Modifier.size(16.dp), tint = iconTint)
                                    Spacer(Modifier.width(4.dp))
            // The label follows the same flag as the icon, so the text and the arrow always change
            // together.
            val label = (if (showMoreFields.value) "收起" else "更多")
            val labelColor = MaterialTheme.colorScheme.onSurfaceVariant
            Text(label, color = labelColor, fontSize = 13.sp)
                                    }
}
