/*
 * Adds one filter chip per tag to a lazy list, acting as the content lambda for a LazyListScope
 * builder. All chips read and write one shared MutableState, so at most one tag is selected and
 * choosing a chip replaces the previous choice.
 */
package com.almevio.android.ui.timeline

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

internal class TagChipsContent(
    private val filteredTags: List<String>,
    private val selectedTag: MutableState<String?>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
                scope.items(filteredTags) { tag ->
            val isSelected = selectedTag.value == tag
            val tagColor = getTagColor(listOf(tag))
            FilterChip(
                selected = isSelected,
                // Clicking the selected tag clears the selection
                onClick = { selectedTag.value = if (isSelected) null else tag },
                label = { Text(text = tag.substringAfterLast('/'), fontSize = 12.sp) },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = tagColor.copy(alpha = 0.20f),
                    selectedLabelColor = tagColor,
                    selectedLeadingIconColor = tagColor
                )
            )
        }
    }
}
