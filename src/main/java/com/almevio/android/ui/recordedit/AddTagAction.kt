/*
 * Appends a tag to the current edited tags and removes duplicates, so re-adding an existing tag
 * changes nothing.
 */
package com.almevio.android.ui.recordedit

import androidx.compose.runtime.State

/** RecordEditScreen 添加 tag */
internal class AddTagAction(private val viewModel: RecordEditViewModel, private val state: State<RecordEditUiState>) {
    operator fun invoke(it: String) { viewModel.setTags((state.value.editedTags + it).distinct()) }
}
