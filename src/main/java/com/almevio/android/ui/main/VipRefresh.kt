/*
 * Callback that asks the settings view model to reload user info from the server.
 */
package com.almevio.android.ui.main

import com.almevio.android.viewmodel.SettingsViewModel

internal class VipRefresh(private val settingsViewModel: SettingsViewModel) : () -> Unit {
  override fun invoke() {
    settingsViewModel.refreshUserInfoFromServer()
  }
}
