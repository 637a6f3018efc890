package com.almevio.android.ui.workspace

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/**
 * Destroys the editor WebView when its DisposableEffect leaves composition, then clears the shared
 * state so later toolbar actions find null.
 */
internal class WebViewDisposer(
    private val webView: MutableState<WebView?>,
) : DisposableEffectResult {
    override fun dispose() {
        webView.value?.destroy()
        webView.value = null
    }
}
