/*
 * Callback that, when invoked, asks the given UriHandler to open the privacy policy page.
 */
package com.almevio.android.ui.settings

import androidx.compose.ui.platform.UriHandler

/**
 * 打开隐私政策页
 */
internal class OpenPrivacyPolicyAction(private val uriHandler: UriHandler) : () -> Unit {
    override fun invoke() {
        uriHandler.openUri("https://privacy.example/almevio-privacy/")
    }
}
