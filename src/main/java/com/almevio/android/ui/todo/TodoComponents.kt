/*
 * Adds tag-picker rows to a lazy list in one of two layouts. In board mode it adds an optional
 * header plus a chip block for each entry of tagGroups. Otherwise it adds one tappable row per
 * entry of filteredTags, with a colour bar, the tag name and a check mark on the selected tag. A
 * placeholder item follows in either mode when filteredTags is empty.
 */
package com.almevio.android.ui.todo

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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

fun LazyListScope.tagSelectorItems(
    tagGroups: List<Pair<String, List<String>>>,
    filteredTags: List<String>,
    isBoardMode: Boolean,
    selectedTag: String?,
    onTagSelected: (String?) -> Unit,
    onDismiss: () -> Unit,
    tagColors: Map<String, String>
) {
    // Board mode reads only tagGroups for its items, and the flat branch reads only filteredTags.
    if (isBoardMode) {
        tagGroups.forEach { (group, tags) ->
            if (group.isNotEmpty()) {
                // Only named groups get a header. Keys are built from the group name, so group
                // names must be unique within tagGroups for the lazy list keys to stay distinct.
                item(key = "header_${group}") {
                    TodoTagGroupHeader(group)
                }
            }
            // An empty group name maps to "_root" in the key. For example, group "" gets key
            // "chips__root", while "work" gets "chips_work" plus a header.
            item(key = "chips_${group.ifEmpty { "_root" }}") {
                TodoTagChips(tags, selectedTag, group, onTagSelected, onDismiss, tagColors)
            }
        }
    } else {
        // Keys are "list_" plus the tag, so filteredTags must not hold duplicates.
        filteredTags.forEach { tag ->
            item(key = "list_$tag") {
                // The comparison is plain string equality, and a null selectedTag leaves every row
                // unselected.
                val isSelected = tag == selectedTag
                val tagColor = tagColor(tagColors, tag)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(
                            onClick = remember(onTagSelected, isSelected, tag, onDismiss) {
                                {
                                    // Tapping the selected tag clears the selection
                                    onTagSelected(if (isSelected) null else tag)
                                    // Dismiss runs after the selection callback, so both choosing
                                    // and clearing a tag close the picker.
                                    onDismiss()
                                }
                            }
                        )
                        .padding(vertical = 2.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This fixed 40dp bar sets the row's minimum height.
                    Box(
                        Modifier
                            .width(4.dp)
                            .height(40.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(tagColor)
                    )
                    Spacer(Modifier.width(12.dp))
                    // The 1f weight makes the text take the remaining width, which pushes the
                    // check icon to the row's end.
                    Text(
                        text = tag,
                        modifier = Modifier.weight(1f),
                        color = if (isSelected) tagColor else MaterialTheme.colorScheme.onSurface,
                        fontSize = 14.sp,
                        fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal
                    )
                    if (isSelected) {
                        Icon(
                            Icons.Default.Check,
                            contentDescription = "已选",
                            modifier = Modifier.padding(end = 4.dp).size(18.dp),
                            tint = tagColor
                        )
                    }
                }
                // The divider sits inside the same item, so it is keyed and recycled together with
                // its row.
                Divider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
            }
        }
    }
    // This check runs in board mode too, so the placeholder appears whenever filteredTags is
    // empty, even if the groups hold tags. The item has no key.
    if (filteredTags.isEmpty()) {
        item {
            Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                Text("无匹配标签", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
        }
    }
}
