/*
 * Passes 'bold' to the page's cmd function in the editor WebView, using the runCommand extension
 * on the shared WebView state.
 */
package com.almevio.android.ui.workspace

import android.webkit.WebView
import androidx.compose.runtime.MutableState

// ━━━━━━━━━━━━━ formatting toolbar ━━━━━━━━━━━━━

internal class BoldAction(
    private val webView: MutableState<WebView?>,
) : () -> Unit {
    override fun invoke() {
        webView.runCommand("cmd('bold')")
    }
}
