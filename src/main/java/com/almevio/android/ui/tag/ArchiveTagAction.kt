package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.TagInfo

private class ArchiveTagAction(
    private val tagInfo: TagInfo,
    private val tagToArchive: MutableState<String?>,
    private val showArchiveConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Stores just the name, which ArchiveConfirmAction later reads and passes to archiveTag.
        tagToArchive.value = tagInfo.name
        showArchiveConfirm.value = true
    }
}
