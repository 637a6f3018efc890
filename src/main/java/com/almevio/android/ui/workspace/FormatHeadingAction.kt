/*
 * Passes formatBlock with 'h2' to the page's cmd function, so the current block becomes a heading.
 */
package com.almevio.android.ui.workspace

import android.webkit.WebView
import androidx.compose.runtime.MutableState

internal class FormatHeadingAction(
    private val webView: MutableState<WebView?>,
) : () -> Unit {
    override fun invoke() {
        webView.runCommand("cmd('formatBlock','h2')")
    }
}
