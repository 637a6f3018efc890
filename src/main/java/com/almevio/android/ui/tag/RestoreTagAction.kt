/*
 * Click handler for an archived tag that stores its name as the tag to restore and then raises the
 * restore confirmation flag.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState

internal class RestoreTagAction(
    private val tagName: String,
    private val tagToRestore: MutableState<String?>,
    private val showRestoreConfirm: MutableState<Boolean>
) : Function0<Unit> {
    override operator fun invoke() {
        setTagToRestore(tagToRestore, tagName)
        setShowRestoreConfirm(showRestoreConfirm, true)
    }
}
