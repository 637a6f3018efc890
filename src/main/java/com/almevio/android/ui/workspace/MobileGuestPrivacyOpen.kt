/*
 * Opens the fixed privacy address through the supplied UriHandler each time it is invoked.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.platform.UriHandler

private class MobileGuestPrivacyOpen(
    private val uri: UriHandler,
) : () -> Unit {
    override fun invoke() {
        uri.openUri(uri = "https://docs.example/almevio-privacy/")
    }
}
