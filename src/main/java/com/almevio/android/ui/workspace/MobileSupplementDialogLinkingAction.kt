/*
 * A click handler that sets the linking state to true via mobileSupplementDialogSetLinking and
 * never clears it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileSupplementDialogLinkingAction(
    private val linking: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        mobileSupplementDialogSetLinking(linking, true)
    }
}
