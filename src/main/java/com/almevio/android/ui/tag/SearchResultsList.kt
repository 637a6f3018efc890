/*
 * Fills a LazyColumn with one row per search result, keyed through TagNameSelector and given a
 * null content type. Row rendering goes to ItemsContent, which shares the selection and dialog
 * states, so each row's actions open the edit, delete or archive dialogs.
 */
package com.almevio.android.ui.tag

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.TagInfo

internal class SearchResultsList(
    private val searchResults: List<TagInfo>,
    private val selectedTag: MutableState<TagInfo?>,
    private val showEditDialog: MutableState<Boolean>,
    private val showDeleteConfirm: MutableState<Boolean>,
    private val tagToArchive: MutableState<String?>,
    private val showArchiveConfirm: MutableState<Boolean>
) : Function1<LazyListScope, Unit> {
    override operator fun invoke(LazyColumn: LazyListScope) {
        val list: List<TagInfo> = this.searchResults
        // Keys from TagNameSelector keep each row's state tied to its tag when results change order.
        val tagKeySelector: (TagInfo) -> Any = TagNameSelector
        val content = ItemsContent(this.searchResults, this.selectedTag, this.showEditDialog, this.showDeleteConfirm, this.tagToArchive, this.showArchiveConfirm)
        // The item count, both adapters and ItemsContent all use the same result list, so keys,
        // content types and rows line up index by index.
        LazyColumn.items(list.size, if (tagKeySelector != null) ItemKeyAdapter(tagKeySelector, list) else null, ItemContentTypeAdapter(NullContentType, list)) { idx -> content(this, idx) }
    }
}
