/*
 * A composable callback that draws a small bold badge with a caller-chosen label and color, so it
 * can fill any no-argument composable slot.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 渲染等级的文字徽章，颜色由调用方给出。
 */
class LevelLabelText(
    private val levelLabel: String,
    private val levelColor: Color
) : @Composable () -> Unit {

    /**
     * 在布局中渲染等级徽章文本。
     */
    @Composable
    override fun invoke() {
        // Padding and text size are fixed, so the badge grows only with label length and the
        // system font scale.
        Text(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            text = levelLabel,
            color = levelColor,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
