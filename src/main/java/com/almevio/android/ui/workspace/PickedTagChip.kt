/*
 * Draws the inside of a tag chip: a small round dot, then the tag prefixed with a hash, on one
 * line that ends in an ellipsis when too long. The picked flag is the only switch. When picked,
 * the dot and text are white and the text is semibold. Otherwise both use the tint and the text is
 * medium weight. Padding and spacing stay fixed, so toggling changes only colours and weight.
 */
package com.almevio.android.ui.workspace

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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class PickedTagChip(
    private val picked: Boolean,
    private val tint: Color,
    private val tag: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
            val foreground = if (picked) Color.White else tint
            Row(
                modifier = Modifier.padding(horizontal = 9.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 6 dp box is clipped to a circle, and its colour follows the same
                // picked-or-tint rule as the text.
                Box(Modifier.size(6.dp).clip(CircleShape).background(if (picked) Color.White else tint))
                Text(
                    text = "#$tag",
                    color = foreground,
                    fontSize = 12.sp,
                    fontWeight = if (picked) FontWeight.SemiBold else FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
    }
}
