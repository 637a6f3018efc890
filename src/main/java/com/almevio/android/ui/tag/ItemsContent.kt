/*
 * Composable content for one search-result row: it takes the TagInfo at the given index and
 * renders it with edit, delete and archive callbacks. Those callbacks write into the selection and
 * dialog states shared with the rest of the screen.
 */
package com.almevio.android.ui.tag

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.TagInfo

internal class ItemsContent(
    private val items: List<TagInfo>,
    private val selectedTag: MutableState<TagInfo?>,
    private val showEditDialog: MutableState<Boolean>,
    private val showDeleteConfirm: MutableState<Boolean>,
    private val tagToArchive: MutableState<String?>,
    private val showArchiveConfirm: MutableState<Boolean>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(items: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must lie within items, because get throws outside
        // that range.
        val item = this.items.get(index)
        SearchResultRow(item, OpenEditDialogAction(item, selectedTag, showEditDialog), OpenDeleteConfirmAction(item, selectedTag, showDeleteConfirm), OpenArchiveConfirmAction(item, tagToArchive, showArchiveConfirm))
    }
}
