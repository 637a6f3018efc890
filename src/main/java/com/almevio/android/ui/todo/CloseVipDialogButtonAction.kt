/*
 * Callback for the dismiss button that hides the VIP dialog by clearing showVipDialog.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class CloseVipDialogButtonAction(
    private val showVipDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
    showVipDialog.value = false
    }
}
