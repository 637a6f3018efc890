/*
 * The rich editor's WebView side: the page it loads (MobileRichEditorRules.page plus the bridge
 * calls loadDocument and AndroidBridge.ready), the bridge object the page calls back, the WebView
 * that can call a page function with one string, and the document each flush handed over.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.google.gson.JsonPrimitive
import java.util.concurrent.ConcurrentHashMap

internal object MobileRichEditorHost {
    private const val NONCE = "bridge"
    private val flushed = ConcurrentHashMap<String, String>()

    fun loadBridgeHtml(origin: String): String = MobileRichEditorRules.page("", NONCE, "").replace(
        "</body>",
        "<script nonce=\"$NONCE\">function loadDocument(h){ed.innerHTML=h}AndroidBridge.ready()</script></body>",
    )

    fun flushedHtml(origin: String): String = flushed[origin].orEmpty()

    fun flush(origin: String, html: String) {
        flushed[origin] = MobileRichEditorRules.normalize(html)
    }
}

internal class MobileRichEditorJsBridge(private val nonce: String, private val onReady: () -> Unit) {
    @JavascriptInterface
    fun ready() = onReady()

    @JavascriptInterface
    fun flush(origin: String, html: String) = MobileRichEditorHost.flush(origin, html)
}

internal class RichEditorWebView(context: Context) : WebView(context) {
    fun invokeBridge(name: String, arg: String) = evaluateJavascript("$name(${JsonPrimitive(arg)})", null)
}

// Uploads one picked image (POST upload/image) and answers the stored path.
internal suspend fun uploadEditorImage(context: Context, uri: Uri): String? {
    val resolver = context.contentResolver
    val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
    val mime = resolver.getType(uri) ?: "image/jpeg"
    return MobileSocialRemote(context).upload(bytes, mime, true).text("path")
}
