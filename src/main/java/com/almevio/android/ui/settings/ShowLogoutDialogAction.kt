/*
 * Sets the shared MutableState flag to true to request the logout dialog.
 */
package com.almevio.android.ui.settings

import androidx.compose.runtime.MutableState

/**
 * 显示退出登录弹窗
 */
internal class ShowLogoutDialogAction(private val showLogoutDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showLogoutDialog.value = true
    }
}
