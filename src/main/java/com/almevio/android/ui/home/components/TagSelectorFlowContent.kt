/*
 * Renders a wrapping grid of tag chips, where tapping a chip adds or removes that tag in a
 * selection set the caller owns. Each chip reads tempSelectedTags to choose its fill, text color
 * and weight. On click it writes back a new set, which recomposes the grid. Chip colors come from
 * parseTagColor over tagColors and fall back to the theme primary.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.almevio.android.ui.theme.primary

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun LazyItemScope.TagSelectorFlowContent(
    tags: List<String>,
    groupName: String,
    tempSelectedTags: MutableState<Set<String>>,
    tagColors: Map<String, String>
) {
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        tags.forEach { tag ->
            val isSelected = tempSelectedTags.value.contains(tag)
            // Inside a group, show the tag without its "group/" prefix
            val displayName = if (groupName.isNotEmpty() && tag.startsWith("$groupName/")) {
                // For example, with groupName "work" the tag "work/urgent" shows as "#urgent". A
                // tag like "home" outside the group keeps its full name, and an empty groupName
                // skips stripping entirely.
                tag.removePrefix("$groupName/")
            } else tag
            // A null from parseTagColor means no usable color for this tag, so the chip uses
            // primary.
            val tagColor = parseTagColor(tagColors, tag) ?: primary

            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(if (isSelected) tagColor else Color.Transparent)
                    .clickable {
                        // Set minus and plus build a new set rather than mutating the old one.
                        // Assigning that new set is what lets the MutableState register a change
                        // and recompose. Tapping a selected tag removes it; tapping an unselected
                        // one adds it.
                        tempSelectedTags.value = if (isSelected) {
                            tempSelectedTags.value - tag
                        } else {
                            tempSelectedTags.value + tag
                        }
                    }
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Selected chips draw white text on a tag-colored fill. Unselected chips use the
                // tag color for text on a transparent background, so the color stays visible
                // either way.
                Text(
                    text = "#$displayName",
                    color = if (isSelected) Color.White else tagColor,
                    fontSize = 12.sp,
                    fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal
                )
            }
        }
    }
}
