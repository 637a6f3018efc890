/*
 * Starts a delete by calling model.delete with the target row and a completion callback. That
 * callback builds a DeleteCompletion when it runs and calls it straight away.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class DeleteAction(
    private val model: MobileWorkspaceViewModel,
    private val target: MobileTaskRow,
    private val original: MobileTaskRow,
    private val onBack: () -> Unit,
    private val deleting: MutableState<MobileTaskRow?>,
) : Function0<Unit> {
    override fun invoke() {
        model.delete(target, { DeleteCompletion(target, original, onBack, deleting)() })
    }
}
