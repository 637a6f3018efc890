/*
 * Text label for a single archived-tag chip, drawn at 12sp in the muted onSurfaceVariant color.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ArchivedTagLabel(
    private val colors: ColorScheme,
    private val name: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            name,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = colors.onSurfaceVariant,
            fontSize = 12.sp,
        )
    }
}
