/*
 * Shows a horizontally scrolling row of tag chips, led by an extra chip for all tags, and reports
 * a tapped chip's value through onTag. The caller keeps the selected tag and passes it back as
 * tag, so the highlight follows that state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun MobileTaskBoardTagRow(
    colors: ColorScheme,
    tags: List<String>,
    tag: String,
    onTag: (String) -> Unit
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The empty entry stands for "all tags".
        items(listOf("") + tags) { item ->
            val selected = item == tag
            Surface(
                onClick = { onTag(item) },
                shape = RoundedCornerShape(999.dp),
                color = if (selected) colors.primary.copy(alpha = 0.11f) else colors.surface.copy(alpha = 0.8f),
                border = BorderStroke(0.5.dp, if (selected) colors.primary.copy(alpha = 0.25f) else colors.outlineVariant.copy(alpha = 0.5f))
            ) {
                Text(
                    text = if (item.isEmpty()) "全部" else "#$item",
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    color = if (selected) colors.primary else colors.onSurfaceVariant,
                    fontSize = 11.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}
