/*
 * Returns a save click handler that reads the nickname at click time, then posts a fixed success
 * text or the given error text to snackbarMessage.
 */
package com.almevio.android.ui.profile

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.SettingsViewModel

internal fun SaveClickAction(
    viewModel: SettingsViewModel,
    nicknameText: MutableState<String>,
    snackbarMessage: MutableState<String>
) = {
    viewModel.updateNickname(
        nicknameText.value,
        { snackbarMessage.value = "保存成功" },
        { snackbarMessage.value = it }
    )
}
