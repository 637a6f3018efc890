/*
 * Draws a chip's inner row: a small dot beside a shortened tag name. Both are white, with semibold
 * text, when picked, and in the tag's tint, with medium weight, otherwise. The row is padded and
 * evenly spaced, and the dot is centered against the text.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.almevio.android.ui.workspace.miniSp

// Shows a colored dot followed by the last path segment of the tag, cut to 6 characters.
internal fun tagChip(picked: Boolean, tint: Color, tag: String): @Composable () -> Unit = {
    Row(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 6 dp circle takes the same color as the text, so the dot and name read as one mark.
        Box(
            Modifier
                .size(6.dp)
                .background(if (picked) Color.White else tint, CircleShape)
        )
        // For example, "work/meeting-notes" becomes "meeting-notes" and then "meetin". A tag
        // without a slash is cut as a whole, and a tag ending in a slash shows no text.
        Text(
            tag.substringAfterLast('/').take(6),
            color = if (picked) Color.White else tint,
            fontSize = miniSp(24),
            fontWeight = if (picked) FontWeight.SemiBold else FontWeight.Medium
        )
    }
}
