/*
 * Passes formatBlock with 'p' to the page's cmd function, so the current block becomes a
 * paragraph.
 */
package com.almevio.android.ui.workspace

import android.webkit.WebView
import androidx.compose.runtime.MutableState

internal class FormatParagraphAction(
    private val webView: MutableState<WebView?>,
) : () -> Unit {
    override fun invoke() {
        webView.runCommand("cmd('formatBlock','p')")
    }
}
