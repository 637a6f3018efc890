/*
 * Two actions open the archive confirmation. One takes a TagInfo and stores its name as the
 * pending tag. The other takes a tree node and uses its full path.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.TagInfo

internal class OpenArchiveConfirmAction(
    private val tagInfo: TagInfo,
    private val tagToArchive: MutableState<String?>,
    private val showArchiveConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        tagToArchive.value = tagInfo.name
        showArchiveConfirm.value = true
    }
}

internal class ArchiveTagAction(
    private val flatNode: FlatTagNode,
    private val tagToArchive: MutableState<String?>,
    private val showArchiveConfirm: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        // Passes the node's full path, not only its own name, as the tag to archive.
        setTagToArchive(tagToArchive, flatNode.fullPath)
        setShowArchiveConfirm(showArchiveConfirm, true)
    }
}
