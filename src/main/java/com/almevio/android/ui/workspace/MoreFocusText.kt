/*
 * Composable caption drawn with a dimmed copy of the given ink color, padded 16 dp horizontally
 * and 8 dp vertically, at 13 sp.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MoreFocusText(
    private val ink: Color,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(
            "更多专注皮肤与番茄钟",
            modifier = Modifier.padding(
                horizontal = 16f.dp,
                vertical = 8f.dp,
            ),
            color = this.ink.copy(alpha = 0.85f),
            fontSize = 13f.sp,
        )
    }
}
