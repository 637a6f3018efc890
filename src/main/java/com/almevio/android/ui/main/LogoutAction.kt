/*
 * Clears the stored token through a fresh TokenManager, then calls onLogout; if clearing throws,
 * onLogout never runs.
 */
package com.almevio.android.ui.main

import android.content.Context
import com.almevio.android.utils.TokenManager

class LogoutAction(
    private val context: Context,
    private val onLogout: () -> Unit
) : () -> Unit {
    override fun invoke() {
        TokenManager(context).clearToken()
        onLogout()
    }

}
