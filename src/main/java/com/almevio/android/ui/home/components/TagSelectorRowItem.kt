/*
 * Renders one full-width list row for a tag, with a colored marker bar, the tag name and a check
 * mark when the tag is selected. A divider follows each row. Tapping anywhere on the row toggles
 * the tag in the caller-owned tempSelectedTags by assigning a new set. That assignment recomposes
 * the row with updated text color, weight and icon. Colors come from parseTagColor and fall back
 * to primary when it yields null.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.almevio.android.ui.theme.primary

@Composable
private fun LazyItemScope.TagSelectorRowItem(
    tag: String,
    tempSelectedTags: MutableState<Set<String>>,
    tagColors: Map<String, String>
) {
    // isSelected is read during composition and captured by the click lambda below. A toggle takes
    // effect through the recomposition that the state write triggers.
    val isSelected = tempSelectedTags.value.contains(tag)
    // The color stays nullable here so each use applies its own fallback to primary.
    val color = parseTagColor(tagColors, tag)

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // A new set is assigned rather than the old one mutated, so the state change is
                // observed. Selected tags are removed and unselected tags added.
                tempSelectedTags.value = if (isSelected) {
                    tempSelectedTags.value - tag
                } else {
                    tempSelectedTags.value + tag
                }
            }
            .padding(vertical = 2.dp)
    ) {
        // Colored bar marking the tag
        Box(
            modifier = Modifier
                .width(4.dp)
                .height(40.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(color ?: primary)
        )
        Spacer(modifier = Modifier.width(12.dp))
        // Unselected names use onSurface instead of the tag color, so only selected rows are
        // tinted. The marker bar is colored in both states.
        val tagColor = if (isSelected) (color ?: primary) else MaterialTheme.colorScheme.onSurface
        // weight(1f) lets the name fill the remaining width, which pushes the check icon to the
        // row's right edge.
        Text(
            text = tag,
            color = tagColor,
            fontSize = 14.sp,
            fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
            modifier = Modifier.weight(1f)
        )
        if (isSelected) {
            // The check is tinted with the same color as the marker bar.
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = "已选",
                modifier = Modifier.size(18.dp),
                tint = color ?: primary
            )
        }
    }
    // The divider sits outside the Row, so it is not clickable and spans the item under the row at
    // half-alpha outlineVariant.
    Divider(
        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
    )
}
