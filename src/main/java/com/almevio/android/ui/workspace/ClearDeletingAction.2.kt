/*
 * A no-argument callback that passes null to setDeleting for the deleting holder, which ends any
 * pending delete.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearDeletingAction(
    private val deleting: MutableState<MobileTaskRow?>,
) : Function0<Unit> {
    override fun invoke() {
        setDeleting(deleting, null)
    }
}
