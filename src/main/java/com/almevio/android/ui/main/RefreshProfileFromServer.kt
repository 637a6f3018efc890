/*
 * Delegates to the view model's server refresh; because it suspends, callers need a coroutine.
 */
package com.almevio.android.ui.main

import com.almevio.android.viewmodel.SettingsViewModel

/**
 * 从服务器刷新用户信息。
 */
suspend fun refreshProfileFromServer(profileViewModel: SettingsViewModel) {
    profileViewModel.refreshUserInfoFromServer()
}
