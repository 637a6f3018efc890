/*
 * Shows a full-screen rich-text editor dialog built in Compose around an Android WebView. From top
 * to bottom it has a cancel and save header, an optional title and level row, a scrolling
 * formatting toolbar, an optional color tray and the editor surface. Toolbar and tray actions run
 * script strings from MobileRichEditorRules in the WebView held in the shared webView state, which
 * the AndroidView factory fills and the disposal effect destroys and clears. The starting document
 * reaches the page through MobileRichEditorJsBridge: when its ready callback fires, initialHtml is
 * sent with invokeBridge. Saving evaluates flushBridgeJs before reading flushedHtml, and that
 * order must be kept for onSave to receive the HTML.
 */
package com.almevio.android.ui.workspace

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Plain values such as saving, error, level and nonce are read as they were when this instance was
 * built. The MutableState fields are owned by the caller and written here: title changes on every
 * keystroke, tray when a color chip toggles, levelMenu when the level pill is tapped,
 * timelineSheetOpen from the timeline chip, and webView when the editor view is created or
 * disposed.
 */
internal class MobileRichEditorDialogContent(
    private val showTitle: Boolean,
    private val error: String?,
    private val webView: MutableState<WebView?>,
    private val origin: String,
    private val initialHtml: String,
    private val nonce: String,
    private val saving: Boolean,
    private val onDismiss: () -> Unit,
    private val scheme: ColorScheme,
    private val onSave: (title: String, html: String) -> Unit,
    private val title: MutableState<String>,
    private val heading: String,
    private val subtitle: String,
    private val uploading: MutableState<Boolean>,
    private val level: Int?,
    private val onLevelChange: ((Int) -> Unit)?,
    private val titlePlaceholder: String,
    private val levelMenu: MutableState<Boolean>,
    private val notice: MutableState<String?>,
    private val imprintDay: String?,
    private val timelineSheetOpen: MutableState<Boolean>,
    private val tray: MutableState<String>,
    private val multiPicker: ManagedActivityResultLauncher<androidx.activity.result.PickVisualMediaRequest, List<@JvmSuppressWildcards Uri>>,
    private val timelinePhotos: MutableState<List<MobileImprintTimelinePhoto>>,
) {
    /**
     * Stacks the dialog inside the status bar, navigation bar and keyboard insets. Because the
     * WebView takes the remaining weight, it shrinks when the keyboard opens and the header and
     * toolbar stay visible.
     */
    @Composable
    fun invoke() {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .navigationBarsPadding()
                    .imePadding(),
        ) {
            // 顶栏：取消 | 标题/副标题 | 保存
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cancel is disabled only while saving; an upload in progress does not block
                // dismissing.
                Text(
                    "取消",
                    modifier =
                        Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable(enabled = !saving) { onDismiss() }
                            .padding(horizontal = 6.dp, vertical = 6.dp),
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Column(
                    modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        heading,
                        fontWeight = FontWeight.ExtraBold,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // A subtitle that is empty or only whitespace drops the second line, so the
                    // heading sits alone and centered.
                    if (subtitle.isNotBlank()) {
                        Text(subtitle, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    }
                }
                // Save runs in two steps. First the flushBridgeJs(origin) script is evaluated.
                // Only in its result callback, and then after a further 120 ms posted on the
                // WebView, is the document the flush handed over (flushedHtml(origin)) read and
                // passed to onSave with the current title. If webView.value is null at either step, nothing is saved. The button is
                // disabled while saving or uploading.
                androidx.compose.material3.Surface(
                    onClick = {
                        webView.value?.evaluateJavascript(MobileRichEditorRules.flushBridgeJs(origin)) { _ ->
                            webView.value?.postDelayed({
                                // Reads the HTML on the WebView's handler, after the flush script
                                // has already returned its result.
                                val html = MobileRichEditorHost.flushedHtml(origin)
                                onSave(title.value, html)
                            }, 120)
                        }
                    },
                    enabled = !saving && !uploading.value,
                    shape = RoundedCornerShape(999.dp),
                    color = scheme.primary,
                    content = {
                        Text(
                            if (saving) "保存中…" else "保存",
                            color = androidx.compose.ui.graphics.Color.White,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            modifier =
                                Modifier
                                    .clip(RoundedCornerShape(999.dp))
                                    .padding(horizontal = 16.dp, vertical = 8.dp),
                        )
                    },
                )
            }
            Divider(thickness = 0.5.dp, color = androidx.compose.ui.graphics.Color(0xFFECEEF2))

            // The title row appears only when showTitle is set. The level picker inside it also
            // needs both level and onLevelChange to be non-null.
            if (showTitle) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The placeholder is drawn in the decoration box only while the title is
                    // empty, and the real text field is drawn after it, so the two never show
                    // together.
                    BasicTextField(
                        value = title.value,
                        onValueChange = { title.value = it },
                        modifier = Modifier.weight(1f),
                        textStyle =
                            TextStyle(
                                color = androidx.compose.ui.graphics.Color(0xFF1F2329),
                                fontSize = miniSp(34),
                                fontWeight = FontWeight.ExtraBold,
                            ),
                        singleLine = true,
                        decorationBox = { inner ->
                            if (title.value.isEmpty()) {
                                Text(
                                    titlePlaceholder,
                                    color = androidx.compose.ui.graphics.Color(0xFFA3ABB4),
                                    fontSize = miniSp(34),
                                    fontWeight = FontWeight.ExtraBold,
                                )
                            }
                            inner()
                        },
                    )
                    if (level != null && onLevelChange != null) {
                        // The level is looked up by the first element of each pair in
                        // MobileImprintRules.levels. If no pair matches, for example a level
                        // missing from that list, the label falls back to the default text.
                        val levelLabel =
                            MobileImprintRules.levels.firstOrNull { it.first == level }?.second ?: "普通"
                        Box {
                            // Tapping the pill flips levelMenu, so a second tap closes a menu that
                            // is already open.
                            androidx.compose.material3.Surface(
                                onClick = { levelMenu.value = !levelMenu.value },
                                shape = RoundedCornerShape(999.dp),
                                color = androidx.compose.ui.graphics.Color(0xFFF3F4F6),
                                content = {
                                    Row(
                                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Text(levelLabel, style = MaterialTheme.typography.labelSmall)
                                        Icon(Icons.Default.KeyboardArrowDown, null)
                                    }
                                },
                            )
                            DropdownMenu(
                                expanded = levelMenu.value,
                                onDismissRequest = { levelMenu.value = false },
                                modifier = Modifier.background(androidx.compose.ui.graphics.Color.White),
                            ) {
                                // Choosing an entry reports its value through onLevelChange and
                                // closes the menu. The shown label changes only once the caller
                                // passes a new level into a new instance.
                                MobileImprintRules.levels.forEach { (value, label) ->
                                    DropdownMenuItem(
                                        text = { Text(label) },
                                        onClick = {
                                            onLevelChange(value)
                                            levelMenu.value = false
                                        },
                                    )
                                }
                            }
                        }
                    }
                }
                Divider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = androidx.compose.ui.graphics.Color(0xFFECEEF2))
            }

            (error ?: notice.value)?.let {
                // error takes precedence; notice is shown only when error is null, and both use
                // the error color.
                Text(it, modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp), color = scheme.error, style = MaterialTheme.typography.bodySmall)
            }
            // The toolbar scrolls sideways, so chips beyond the screen width stay reachable
            // without wrapping.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(androidx.compose.ui.graphics.Color(0xFFF7F8FA))
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Opens the system photo picker limited to images; the chosen URIs go to the
                // caller's multiPicker result handler. The chip is disabled and relabeled while
                // uploading.
                toolChip(scheme, if (uploading.value) "上传中…" else "插图", active = true, enabled = !uploading.value) {
                    multiPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                }
                // The timeline chip exists only when imprintDay has non-blank text. Its label
                // carries the photo count, for example three photos give a suffix of " (3)", and
                // it is tinted while that list is non-empty.
                if (!imprintDay.isNullOrBlank()) {
                    toolChip(
                        scheme,
                        if (timelinePhotos.value.isNotEmpty()) "时间线图片 (${timelinePhotos.value.size})" else "时间线图片",
                        active = timelinePhotos.value.isNotEmpty(),
                        enabled = !uploading.value,
                    ) {
                        timelineSheetOpen.value = !timelineSheetOpen.value
                    }
                }
                // tray holds "mark", "text" or empty. Tapping the selected chip again empties it
                // and closes the tray, and tapping the other chip switches palettes.
                toolChip(scheme, "高亮", selected = tray.value == "mark") { tray.value = if (tray.value == "mark") "" else "mark" }
                toolChip(scheme, "字色", selected = tray.value == "text") { tray.value = if (tray.value == "text") "" else "text" }
                // Formatting chips are fire-and-forget: the script result is ignored, and before
                // the WebView exists the tap does nothing.
                toolChip(scheme, "B") { webView.value?.evaluateJavascript(MobileRichEditorRules.boldJs) {} }
                toolChip(scheme, "I") { webView.value?.evaluateJavascript(MobileRichEditorRules.italicJs) {} }
                toolChip(scheme, "U") { webView.value?.evaluateJavascript(MobileRichEditorRules.underlineJs) {} }
                toolChip(scheme, "S") { webView.value?.evaluateJavascript(MobileRichEditorRules.strikeJs) {} }
                toolChip(scheme, "标题") { webView.value?.evaluateJavascript(MobileRichEditorRules.headingJs) {} }
                toolChip(scheme, "正文") { webView.value?.evaluateJavascript(MobileRichEditorRules.bodyJs) {} }
                toolChip(scheme, "• 列表") { webView.value?.evaluateJavascript(MobileRichEditorRules.bulletJs) {} }
                toolChip(scheme, "1. 列表") { webView.value?.evaluateJavascript(MobileRichEditorRules.numberedJs) {} }
                toolChip(scheme, "左") { webView.value?.evaluateJavascript(MobileRichEditorRules.alignLeftJs) {} }
                toolChip(scheme, "中") { webView.value?.evaluateJavascript(MobileRichEditorRules.alignCenterJs) {} }
                toolChip(scheme, "右") { webView.value?.evaluateJavascript(MobileRichEditorRules.alignRightJs) {} }
                toolChip(scheme, "撤销") { webView.value?.evaluateJavascript(MobileRichEditorRules.undoJs) {} }
                toolChip(scheme, "重做") { webView.value?.evaluateJavascript(MobileRichEditorRules.redoJs) {} }
            }
            // The tray value is read once so the palette choice, the click handler and the label
            // color all agree within one composition.
            val openTray = tray.value
            if (openTray.isNotEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth().background(androidx.compose.ui.graphics.Color(0xFFF7F8FA)).padding(start = 12.dp, end = 12.dp, bottom = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Any non-empty value other than "text" shows the highlight palette.
                    val palette = if (openTray == "text") MobileRichEditorRules.getTextColors() else MobileRichEditorRules.getHighlightColors()
                    // android.graphics.Color.parseColor throws on a malformed string, so every hex
                    // entry in both palettes must be a valid color string.
                    palette.forEach { (label, hex) ->
                        Box(
                            modifier =
                                Modifier
                                    .size(28.dp)
                                    .clip(RoundedCornerShape(999.dp))
                                    .background(androidx.compose.ui.graphics.Color(android.graphics.Color.parseColor(hex)))
                                    .clickable {
                                        // Applies the chosen color to the current selection, then
                                        // empties tray so the tray closes after one pick.
                                        if (openTray == "text") webView.value?.evaluateJavascript(MobileRichEditorRules.textColorJs(hex)) {}
                                        else webView.value?.evaluateJavascript(MobileRichEditorRules.markColorJs(hex)) {}
                                        tray.value = ""
                                    },
                            contentAlignment = Alignment.Center,
                        ) {
                            // Text color swatches get white labels and highlight swatches get dark
                            // ones, so the label stays readable on the swatch color.
                            Text(label, color = if (openTray == "text") androidx.compose.ui.graphics.Color.White else androidx.compose.ui.graphics.Color(0xFF333740), style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Medium)
                        }
                    }
                }
            }
            Divider(thickness = 0.5.dp, color = androidx.compose.ui.graphics.Color(0xFFECEEF2))
            // When the dialog leaves composition, the WebView is destroyed and then cleared from
            // the shared state. After that, any toolbar or save callback still holding the state
            // sees null instead of a destroyed view.
            DisposableEffect(Unit) {
                onDispose {
                    webView.value?.destroy()
                    webView.value = null
                }
            }
            // The factory runs once when the view is first created. Later recompositions reuse the
            // same WebView, so initialHtml and origin are only applied at creation.
            AndroidView(
                modifier = Modifier.fillMaxWidth().weight(1f),
                factory = { context ->
                    RichEditorWebView(context).also { wv ->
                        wv.tag = nonce
                        // JavaScript must be on for the editor page and every toolbar script. DOM
                        // storage is enabled for the page, and LOAD_NO_CACHE makes loads skip the
                        // WebView cache.
                        wv.settings.javaScriptEnabled = true
                        wv.settings.domStorageEnabled = true
                        wv.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                        wv.settings.builtInZoomControls = false
                        // The page reaches this object as AndroidBridge. Its ready callback
                        // arrives off the main thread, so loading the document is posted back to
                        // the WebView before invokeBridge runs.
                        wv.addJavascriptInterface(
                            MobileRichEditorJsBridge(nonce = nonce, onReady = { wv.post { wv.invokeBridge("loadDocument", initialHtml) } }),
                            "AndroidBridge",
                        )
                        wv.webViewClient =
                            object : WebViewClient() {
                                // A javascript-scheme navigation started by a user gesture is
                                // consumed and never loaded. Every other URL, and a request
                                // without a URL, loads normally inside the WebView.
                                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                                    val url = request.url ?: return false
                                    if (request.hasGesture() && url.scheme.equals("javascript", true)) return true
                                    return false
                                }
                            }
                        // The page is loaded with origin as its base URL, so relative URLs in the
                        // HTML resolve against that origin.
                        val html = MobileRichEditorHost.loadBridgeHtml(origin)
                        wv.loadDataWithBaseURL(origin, html, "text/html", "utf-8", null)
                        // The view is published only after loading has started, so taps before
                        // this point find null and do nothing.
                        webView.value = wv
                    }
                },
            )
        }
    }

    companion object {
        /**
         * Draws a tappable text chip. Both selected and active produce the same primary tint,
         * while enabled only turns off clicks and leaves the look unchanged.
         */
        @Composable
        private fun toolChip(
            scheme: ColorScheme,
            label: String,
            selected: Boolean = false,
            active: Boolean = false,
            enabled: Boolean = true,
            onClick: () -> Unit,
        ) {
            androidx.compose.material3.Text(
                text = label,
                modifier =
                    Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(
                            if (selected || active) scheme.primary.copy(alpha = 0.12f) else androidx.compose.ui.graphics.Color.White,
                        )
                        .clickable(enabled = enabled) { onClick() }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                color = if (selected || active) scheme.primary else androidx.compose.ui.graphics.Color(0xFF333740),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
