/*
 * Passes 'justifyRight' to the page's cmd function in the editor WebView through runCommand.
 */
package com.almevio.android.ui.workspace

import android.webkit.WebView
import androidx.compose.runtime.MutableState

internal class JustifyRightAction(
    private val webView: MutableState<WebView?>,
) : () -> Unit {
    override fun invoke() {
        webView.runCommand("cmd('justifyRight')")
    }
}
