/*
 * Sends one color command to the editor WebView.
 */
package com.almevio.android.ui.workspace

import android.webkit.WebView
import androidx.compose.runtime.MutableState

// Applies the color as text color in the "text" tray, otherwise as highlight, then closes the tray.
internal class ApplyColorAction(
    private val hex: String,
    private val tray: MutableState<String>,
    private val webView: MutableState<WebView?>,
) : () -> Unit {
    override fun invoke() {
        // The tray is read before it is cleared below. Any other value, including "mark", picks
        // hiliteColor. For example, hex "#ff0000" with tray "text" sends
        // cmd('foreColor','#ff0000').
        val js = if (tray.value == "text") {
            "cmd('foreColor','$hex')"
        } else {
            "cmd('hiliteColor','$hex')"
        }
        webView.runCommand(js)
        tray.value = ""
    }
}
