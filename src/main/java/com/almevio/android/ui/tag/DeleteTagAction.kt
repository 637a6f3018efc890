/*
 * Click handler for a tree row that records that node as the selected tag and then raises the
 * delete confirmation flag.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.TagInfo

internal class DeleteTagAction(
    private val flatNode: FlatTagNode,
    private val selectedTag: MutableState<TagInfo?>,
    private val showDeleteConfirm: MutableState<Boolean>
) : Function0<Unit> {
    override operator fun invoke() {
        // A new TagInfo is built from the node's full path, count and color.
        setSelectedTag(selectedTag, TagInfo(flatNode.fullPath, flatNode.count, flatNode.color))
        setShowDeleteConfirm(showDeleteConfirm, true)
    }
}
