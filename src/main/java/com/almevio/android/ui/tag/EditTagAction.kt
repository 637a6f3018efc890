/*
 * Click handler for a tree row that makes that node the selected tag and then raises the edit
 * dialog flag.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.TagInfo

internal class EditTagAction(
    private val flatNode: FlatTagNode,
    private val selectedTag: MutableState<TagInfo?>,
    private val showEditDialog: MutableState<Boolean>
) : Function0<Unit> {
    override operator fun invoke() {
        // The selection is built from the node's full path, count and color.
        setSelectedTag(selectedTag, TagInfo(flatNode.fullPath, flatNode.count, flatNode.color))
        setShowEditDialog(showEditDialog, true)
    }
}
