/*
 * Composable lambda object that draws a given level label as small blue text; callers pass only
 * the string.
 */
package com.almevio.android.ui.tag

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 层级标签文字 */
private class LevelLabelText(
    private val levelLabel: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The color is a fixed value here, not taken from the theme, so it stays the same in any
        // theme.
        Text(
            text = levelLabel,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color(0xFF3B82F6),
            fontSize = 11.sp
        )
    }
}
