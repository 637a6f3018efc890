/*
 * Forwards each invocation to the settings view model's server refresh, so a screen can ask for
 * fresh user data through a plain callback.
 */
package com.almevio.android.ui.main

import com.almevio.android.viewmodel.SettingsViewModel

/**
 * 刷新用户信息操作。
 *
 * 从服务器重新获取最新的用户状态。
 */
internal class RefreshUserInfoAction(
    /** 设置页面ViewModel */
    private val settingsViewModel: SettingsViewModel,
) : () -> Unit {
    override fun invoke(): Unit = settingsViewModel.refreshUserInfoFromServer()
}
