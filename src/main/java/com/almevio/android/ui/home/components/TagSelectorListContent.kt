/*
 * Emits the rows of the tag selector dialog into a LazyColumn when invoked with its LazyListScope.
 * An "add tag" row comes first when the search text is new. After it, board mode adds a header row
 * and a chip row for each group, and flat mode adds one chip row for each filtered tag. The
 * MutableState holders are read at call time and passed on, so child rows share the same selection
 * and search state.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/**
 * TagSelectorDialogのLazyColumnのcontent。
 */
class TagSelectorListContent(
    private val availableTags: List<String>,
    private val tagGroups: List<Pair<String, List<String>>>,
    private val filteredTags: List<String>,
    private val searchText: MutableState<String>,
    private val tempSelectedTags: MutableState<Set<String>>,
    private val isBoardMode: MutableState<Boolean>,
    private val tagColors: Map<String, String>
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // Add new tag option
        if (searchText.value.isNotBlank() && !availableTags.contains(searchText.value)) {
            lazyColumn.item {
                AddTagItem(
                    tempSelectedTags = tempSelectedTags,
                    searchText = searchText
                )
            }
        }

        if (isBoardMode.value) {
            // Group display
            tagGroups.forEach { (groupName, tags) ->
                if (groupName.isNotEmpty()) {
                    // Groups with an empty name get no header, so their chips appear without a
                    // title.
                    lazyColumn.item(key = "header_$groupName") {
                        TagGroupHeader(groupName = groupName)
                    }
                }
                // Compose requires lazy list keys to be unique. Each group name must therefore
                // appear once, and the unnamed group uses "_root" to get its own key.
                lazyColumn.item(key = "chips_${groupName.ifEmpty { "_root" }}") {
                    TagGroupChips(
                        tags = tags,
                        groupName = groupName,
                        tempSelectedTags = tempSelectedTags,
                        tagColors = tagColors
                    )
                }
            }
        } else {
            // Flat display
            filteredTags.forEach { tag ->
                lazyColumn.item(key = "list_$tag") {
                    // The key is built from the tag text, so filteredTags must not contain the
                    // same tag twice.
                    FilteredTagChip(
                        tag = tag,
                        tempSelectedTags = tempSelectedTags,
                        tagColors = tagColors
                    )
                }
            }
        }
    }
}
