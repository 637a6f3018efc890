/*
 * Renders the archived tag at a given index of items as an ArchivedTagRow. Its restore button gets
 * a RestoreTagAction built from that tag and the shared tagToRestore and showRestoreConfirm
 * states.
 */
package com.almevio.android.ui.tag

/** 归档标签列表中单个标签的 item 内容. */
internal class ArchivedTagItemContent(
    private val items: List<String>,
    private val tagToRestore: androidx.compose.runtime.MutableState<String?>,
    private val showRestoreConfirm: androidx.compose.runtime.MutableState<Boolean>,
) : @androidx.compose.runtime.Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        val tag = items[index]
        // Remember is keyed on the tag and both states, so a recomposition of the same row reuses
        // the action. Showing a different tag at this index builds a new one.
        val confirmRestore = androidx.compose.runtime.remember(tagToRestore, tag, showRestoreConfirm) {
            RestoreTagAction(tag, tagToRestore, showRestoreConfirm)
        }
        ArchivedTagRow(
            tag = tag,
            onRestore = confirmRestore,
        )
    }
}
