/*
 * Renders one tag as a compact '#'-prefixed label, so tag "work" shows "#work", in 11sp text
 * colored by tagChipColor from the tag and the color map.
 */
package com.almevio.android.ui.timeline

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun DayDetailTagText(tag: String, tagColors: Map<String, String>) {
    val color = tagChipColor(tag, tagColors)
    Text(
        text = "#$tag",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = color,
        fontSize = 11.sp
    )
}
