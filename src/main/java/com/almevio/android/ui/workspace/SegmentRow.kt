/*
 * Renders a horizontally scrolling row of pill-shaped chips, one per MobileTaskSegment constant in
 * declaration order. The chip equal to selectedSegment is highlighted, and segmentCounts supplies
 * an optional count badge. A tap only reports the segment through onSelectedSegmentChange, so the
 * highlight moves only after the caller passes the new value back in.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.WbSunny
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun SegmentRow(
    selectedSegment: MobileTaskSegment,
    segmentCounts: Map<MobileTaskSegment, Int>,
    colors: ColorScheme,
    onSelectedSegmentChange: (MobileTaskSegment) -> Unit,
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Every enum constant gets a chip, so a segment missing from segmentCounts still appears
        // and is treated as a count of 0.
        val segments = MobileTaskSegment.values().toList()
        items(segments) { segment ->
            val count = segmentCounts[segment] ?: 0
            val selected = selectedSegment == segment
            // A badge needs a positive count and is never shown on DONE or TODAY. For example,
            // TODAY with a count of 3 shows no badge, and any segment with a count of 0 shows
            // none.
            val showBadge = count > 0 && segment != MobileTaskSegment.DONE && segment != MobileTaskSegment.TODAY
            // Keyed on the callback and the segment, so each chip reuses the same click lambda
            // across recompositions until one of those changes.
            val selectThisSegment = remember(onSelectedSegmentChange, segment) { { onSelectedSegmentChange(segment) } }
            Surface(
                onClick = selectThisSegment,
                shape = RoundedCornerShape(999.dp),
                color = if (selected) colors.primary else colors.surface.copy(alpha = 1f),
                contentColor = if (selected) Color.White else colors.onSurfaceVariant,
                border = BorderStroke(0.5.dp, if (selected) colors.primary else colors.outlineVariant.copy(alpha = 0.6f)),
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (segment == MobileTaskSegment.TODAY) {
                        // Only TODAY has a leading icon. Its null contentDescription leaves the
                        // label text to carry the meaning.
                        Icon(Icons.Rounded.WbSunny, contentDescription = null, modifier = Modifier.size(12.dp))
                    }
                    Text(segment.title, style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold))
                    if (showBadge) {
                        // A selected chip gets a translucent white badge because a primary badge
                        // would blend into its primary fill. Unselected chips get a primary badge.
                        Text(
                            "$count",
                            style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp, fontWeight = FontWeight.Bold),
                            modifier = Modifier
                                .background(
                                    if (selected) Color.White.copy(alpha = 0.28f) else colors.primary,
                                    RoundedCornerShape(999.dp),
                                )
                                .padding(horizontal = 5.dp, vertical = 1.dp),
                            color = Color.White,
                        )
                    }
                }
            }
        }
    }
}
