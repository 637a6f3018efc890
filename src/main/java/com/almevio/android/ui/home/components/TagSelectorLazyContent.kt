/*
 * Builds the tag picker's lazy list. If the search text is not blank and has no exact match in
 * availableTags, a new-tag row comes first. Board mode then shows grouped headers and chip rows;
 * otherwise it shows one row per filtered tag. The state values are read when invoked.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal class TagSelectorLazyContent(
    private val availableTags: List<String>,
    private val tagGroups: List<Pair<String, List<String>>>,
    private val filteredTags: List<String>,
    private val searchText: MutableState<String>,
    private val tempSelectedTags: MutableState<Set<String>>,
    private val isBoardMode: MutableState<Boolean>,
    private val tagColors: Map<String, String>
) : Function1<LazyListScope, Unit> {

    override fun invoke(listScope: LazyListScope) {
        val lazyColumn = listScope
        // contains is case-sensitive, so with "Work" available, typing "work" still offers it as a
        // new tag.
        if (searchText.value.isNotBlank() && !availableTags.contains(searchText.value)) {
            lazyColumn.item {
                TagSelectorNewTagItem(tempSelectedTags, searchText)
            }
        }
        if (isBoardMode.value) {
            tagGroups.forEach { entry ->
                val parent = entry.component1()
                val tags = entry.component2()
                // The group with an empty parent gets no header, only its chips.
                if (parent.isNotEmpty()) {
                    lazyColumn.item(key = "header_$parent") {
                        TagSelectorHeaderItem(parent)
                    }
                }
                // An empty parent becomes "_root" so the root group still has a key. The "header_"
                // and "chips_" prefixes keep a group's two rows from colliding.
                lazyColumn.item(key = "chips_${parent.ifEmpty { "_root" }}") {
                    TagSelectorChipsItem(tags, parent, tempSelectedTags, tagColors)
                }
            }
        } else {
            // Lazy list keys must be unique, so filteredTags is expected to hold no duplicates.
            filteredTags.forEach { tag ->
                lazyColumn.item(key = "list_$tag") {
                    TagSelectorListItem(tag, tempSelectedTags, tagColors)
                }
            }
        }
    }
}
