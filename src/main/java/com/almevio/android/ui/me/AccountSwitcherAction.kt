package com.almevio.android.ui.me

import com.almevio.android.ui.navigation.Screen

class AccountSwitcherAction {

    fun invoke(onNavigate: (Screen) -> Unit) {
        onNavigate(Screen.AccountSwitcher)
    }
}
