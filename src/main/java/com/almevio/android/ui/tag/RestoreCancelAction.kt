/*
 * Cancels restoring by hiding the restore confirmation and clearing the pending tag, so a later
 * confirm restores nothing.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState

internal class RestoreCancelAction(
    private val showRestoreConfirm: MutableState<Boolean>,
    private val tagToRestore: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        showRestoreConfirm.value = false
        tagToRestore.value = null
    }
}
