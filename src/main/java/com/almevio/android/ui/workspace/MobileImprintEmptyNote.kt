/*
 * Shows a centered placeholder for a day with no entry: a bold title and a softer hint line that a
 * single sentence is enough. An outline drawn by MobileImprintDashedBorder surrounds them.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MobileImprintEmptyNote(
    private val colors: ColorScheme
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope) {
        val dashColor = colors.outlineVariant
        // Keyed on the color so the same draw callback is reused across recompositions and rebuilt
        // only when outlineVariant changes with the theme.
        val dashedBorder = remember(dashColor) { MobileImprintDashedBorder(dashColor) }
        Column(
            Modifier
                .fillMaxWidth()
                .drawBehind(dashedBorder)
                .padding(horizontal = 16.dp, vertical = 28.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text("这一天还空着", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = colors.onSurface)
            Text("写一句也好，日子会慢慢连起来", fontSize = 13.sp, color = colors.onSurfaceVariant)
        }
    }
}
