/*
 * A no-argument function object that closes the dialog by setting the shared showVIPSkinDialog
 * state to false.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

private class DismissVipSkinDialog(
    private val showVIPSkinDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showVIPSkinDialog.value = false
    }
}
