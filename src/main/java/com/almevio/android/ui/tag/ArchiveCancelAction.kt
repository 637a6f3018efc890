/*
 * Cancels archiving by hiding the confirmation and clearing the pending tag, so a later confirm
 * archives nothing.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState

internal class ArchiveCancelAction(
    private val showArchiveConfirm: MutableState<Boolean>,
    private val tagToArchive: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        showArchiveConfirm.value = false
        tagToArchive.value = null
    }
}
