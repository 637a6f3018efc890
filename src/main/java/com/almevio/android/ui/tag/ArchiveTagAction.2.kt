package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState

internal class ArchiveTagAction(
    private val flatNode: FlatTagNode,
    private val tagToArchive: MutableState<String?>,
    private val showArchiveConfirm: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        // Archiving needs only the path, so it goes into tagToArchive rather than selectedTag.
        setTagToArchive(tagToArchive, flatNode.fullPath)
        setShowArchiveConfirm(showArchiveConfirm, true)
    }
}
