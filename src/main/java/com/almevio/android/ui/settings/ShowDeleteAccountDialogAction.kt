/*
 * Raises the shared flag, so any code reading this state shows the delete-account dialog.
 */
package com.almevio.android.ui.settings

import androidx.compose.runtime.MutableState

/**
 * 显示注销账号弹窗
 */
internal class ShowDeleteAccountDialogAction(private val showDeleteAccountDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDeleteAccountDialog.value = true
    }
}
