/*
 * Renders a status option's name as padded text whose color and weight show whether it is the
 * picked option.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.almevio.android.ui.workspace.miniSp

/**
 * Picked options turn white and semibold, while others use the tint at medium weight. The name n
 * is shown in full, without cutting.
 */
internal fun statusLabel(picked: Boolean, tint: Color, n: String): @Composable () -> Unit = {
    Text(
        n,
        modifier = Modifier.padding(horizontal = 11.dp, vertical = 5.dp),
        color = if (picked) Color.White else tint,
        fontSize = miniSp(24),
        fontWeight = if (picked) FontWeight.SemiBold else FontWeight.Medium
    )
}
