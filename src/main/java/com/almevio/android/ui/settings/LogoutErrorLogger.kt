/*
 * Logs each logout failure message at error level under the SettingsScreen tag.
 */
package com.almevio.android.ui.settings

import android.util.Log

internal object LogoutErrorLogger : (String) -> Unit {
    override fun invoke(message: String) {
        Log.e("SettingsScreen", "注销失败: $message")
    }
}
