/*
 * Supplies the archived-section header as a lazy list item, built from a shared visibility flag
 * and the archived tag list state.
 */
package com.almevio.android.ui.tag

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class ArchivedTagsHeaderItem(
    private val showArchivedSection: MutableState<Boolean>,
    private val archivedTags: State<List<String>>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override operator fun invoke(LazyColumn: LazyItemScope) {
        // The header gets the archived list's size as its count, and the toggle gets the same
        // MutableState the visibility flag is read from.
        ArchivedTagsHeader(readArchivedTags(this.archivedTags).size, isShowArchivedSection(this.showArchivedSection), ToggleArchivedSectionAction(this.showArchivedSection))
    }
}
