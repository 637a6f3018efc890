/*
 * A no-argument callback that passes null to setDeleting for the deleting holder, which closes the
 * dialog without deleting.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class DismissDeletingAction(
    private val deleting: MutableState<MobileTaskRow?>,
) : Function0<Unit> {
    override fun invoke() {
        setDeleting(deleting, null)
    }
}
