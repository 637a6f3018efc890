package com.almevio.android.ui.me

import androidx.compose.runtime.MutableState

class ConfirmLogoutAction {

    fun invoke(confirmLogout: MutableState<Boolean>) {
        confirmLogout.value = true
    }
}
