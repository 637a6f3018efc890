/*
 * Callback that hides the VIP dialog by clearing the shared showVipDialog flag.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class CloseVipDialogAction(
    private val showVipDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
    showVipDialog.value = false
    }
}
