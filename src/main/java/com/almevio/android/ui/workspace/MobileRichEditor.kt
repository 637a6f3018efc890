/*
 * Hosts a full-screen rich-text editor dialog whose document lives in a WebView, while this
 * function keeps the surrounding state: title, level menu, tray mode, upload progress and notices.
 * Images come from two sources. The system photo picker leads to an upload and then a grid insert.
 * The selected day's timeline photos are loaded from the records API. Both paths build blocks with
 * MobileImprintGridRules and hand the rendered HTML to the page's insertHtml function. All hoisted
 * state and setters are passed into MobileRichEditorDialogContent, which draws the UI and reports
 * the WebView back through onWebViewChange.
 */
package com.almevio.android.ui.workspace

import android.net.Uri
import android.webkit.WebView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.gson.JsonPrimitive
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun MobileRichEditorDialog(
    heading: String,
    initialHtml: String,
    saving: Boolean,
    error: String?,
    showTitle: Boolean = false,
    initialTitle: String? = "",
    subtitle: String? = "",
    titlePlaceholder: String? = "给这一周起个主题（选填）",
    level: Int? = null,
    onLevelChange: ((Int) -> Unit)? = null,
    imprintDay: String? = null,
    onDismiss: () -> Unit,
    onSave: (title: String, html: String) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A random dash-free UUID is created once per composition lifetime and stays the same across
    // recompositions.
    val nonce = remember { UUID.randomUUID().toString().replace("-", "") }
    // Stays null until the content reports its WebView, so run() does nothing before then.
    val webViewState = remember { mutableStateOf<WebView?>(null) }
    var webView by webViewState
    val titleState = remember { mutableStateOf(initialTitle.orEmpty()) }
    val levelMenuState = remember { mutableStateOf(false) }
    val trayState = remember { mutableStateOf("") }
    val noticeState = remember { mutableStateOf<String?>(null) }
    var notice by noticeState
    val uploadingState = remember { mutableStateOf(false) }
    var uploading by uploadingState
    var pendingPickUris by remember { mutableStateOf<List<Uri>>(emptyList()) }
    val timelineSheetOpenState = remember { mutableStateOf(false) }
    var timelineSheetOpen by timelineSheetOpenState
    // 当日时间线图片面板状态：imprintDay 变化就重置
    var timelineLoading by remember(imprintDay) { mutableStateOf(false) }
    var timelineError by remember(imprintDay) { mutableStateOf<String?>(null) }
    val timelinePhotosState = remember(imprintDay) {
        mutableStateOf<List<MobileImprintTimelinePhoto>>(emptyList())
    }
    var timelinePhotos by timelinePhotosState
    val origin = remember { com.almevio.android.network.RetrofitClient.baseUrl.substringBefore("/api") }

    // Fire-and-forget: the JavaScript result is ignored, and nothing runs while no WebView is
    // attached.
    fun run(js: String) {
        webView?.evaluateJavascript(js, null)
    }

    // 逐张上传，再按所选布局一次性插入；上传失败的张数计入提示
    fun uploadAndInsertUris(uris: List<Uri>, mode: MobileImprintImageLayoutMode) {
        if (uris.isEmpty()) return
        uploading = true
        notice = null
        scope.launch {
            val items = ArrayList<MobileImprintGridImageItem>()
            var failed = 0
            for (uri in uris) {
                try {
                    val path = withContext(Dispatchers.IO) { uploadEditorImage(context, uri) }
                    // A null path throws inside the try, so it is counted as a failed upload like
                    // any other exception.
                    items.add(MobileImprintGridImageItem(path!!, "复盘图片"))
                } catch (error: CancellationException) {
                    // Cancellation is rethrown so leaving the composition stops the loop instead
                    // of counting it as a failure.
                    throw error
                } catch (_: Exception) {
                    failed++
                }
            }
            if (items.isNotEmpty()) {
                val blocks = MobileImprintGridRules.buildBlocks(items, mode)
                val html = MobileImprintGridRules.renderBlocksToStorageHtml(blocks, origin, useDisplaySrc = true)
                // Wrapping the HTML in JsonPrimitive turns it into a quoted, escaped JSON string
                // literal, so it reaches insertHtml as one JavaScript string argument.
                run("insertHtml(${JsonPrimitive(html)})")
            }
            if (failed > 0) {
                // The notice text depends on the outcome: it reports total failure when nothing
                // uploaded and partial failure otherwise. When everything succeeds, it stays null.
                notice = if (items.isEmpty()) {
                    "图片上传失败，每张最多 5MB，请重试"
                } else {
                    "有 $failed 张图片上传失败，其余已插入"
                }
            }
            uploading = false
        }
    }

    // imprintDay 变化时：取当日时间块的照片
    LaunchedEffect(imprintDay) {
        // Restarts, and cancels any earlier run, whenever imprintDay changes; it does nothing for
        // a blank day or a missing token.
        if (imprintDay.isNullOrBlank()) return@LaunchedEffect
        val token = TokenManager(context).getToken()
        if (token.isBlank()) return@LaunchedEffect
        timelineLoading = true
        timelineError = null
        try {
            // The day is turned into start and end bounds and then into ISO strings for the
            // records query.
            val (start, end) = MobileRecordTimeRules.bounds(imprintDay)
            val dateFrom = MobileTimerEngine.iso(start)
            val dateTo = MobileTimerEngine.iso(end)
            val response = withContext(Dispatchers.IO) {
                // The request runs on the IO dispatcher with the token read above.
                MobileNoticeRequests.api(token).getRecords(
                    startDate = dateFrom,
                    endDate = dateTo
                )
            }
            // If the stored token changed while the request was in flight, the response is dropped
            // and not applied to this editor.
            if (TokenManager(context).getToken() != token) {
                timelineLoading = false
                return@LaunchedEffect
            }

            // A body is used only when both the HTTP status and its success flag hold; otherwise
            // the list is empty and no error is shown.
            val refreshed = response.body()
                ?.takeIf { response.isSuccessful && it.success }
                ?.data
                ?.records
                .orEmpty()
            timelinePhotos = MobileImprintGridRules.extractTimelinePhotos(refreshed, imprintDay, origin)
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            timelineError = "当日时间线图片读取失败，请稍后重试"
        }
        timelineLoading = false
    }

    // The picker allows at most 9 images per pick.
    val multiPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxItems = 9)
    ) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        // 单张直接插入；多张暂存请用户选布局
        if (uris.size == 1) {
            // A single image skips the layout choice and is inserted with the STACK layout.
            uploadAndInsertUris(uris, MobileImprintImageLayoutMode.STACK)
        } else {
            pendingPickUris = uris
        }
    }

    // The layout dialog stays open while two or more URIs are pending; both dismissing and picking
    // clear the list, which closes it.
    if (pendingPickUris.size >= 2) {
        val count = pendingPickUris.size
        // 弹层里先亮出本机记住的上次偏好
        val rememberedMode = MobileImprintGridRules.readPreferredLayoutMode(context)
        // The dialog opens on the layout remembered on this device.
        MobileImprintLayoutChoiceDialog(
            count = count,
            initialMode = rememberedMode,
            onDismiss = { pendingPickUris = emptyList() },
            onConfirm = { picked ->
                val uris = pendingPickUris
                pendingPickUris = emptyList()
                uploadAndInsertUris(uris, picked)
            }
        )
    }

    // The sheet appears only when it was opened and a day is set, and it shows whatever the
    // LaunchedEffect has loaded so far.
    if (timelineSheetOpen && !imprintDay.isNullOrBlank()) {
        MobileImprintTimelinePhotosSheet(
            day = imprintDay,
            photos = timelinePhotos,
            loading = timelineLoading,
            error = timelineError,
            origin = origin,
            initialMode = MobileImprintGridRules.readPreferredLayoutMode(context),
            onDismiss = { timelineSheetOpen = false },
            onConfirm = { items, mode ->
                timelineSheetOpen = false
                // 复用上传图片的插入通道：统一走 insertHtml
                if (items.isNotEmpty()) {
                    // Timeline photos need no upload, so they go straight through the same
                    // block-and-insertHtml path as uploaded images.
                    val blocks = MobileImprintGridRules.buildBlocks(items, mode)
                    val html = MobileImprintGridRules.renderBlocksToStorageHtml(blocks, origin, useDisplaySrc = true)
                    run("insertHtml(${JsonPrimitive(html)})")
                }
            }
        )
    }

    // Back and dismiss requests are ignored while saving, and taps outside never close the dialog.
    // Turning off the platform default width lets the Surface fill the screen.
    Dialog(
        onDismissRequest = { if (!saving) onDismiss() },
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        val colors = MaterialTheme.colorScheme
        Surface(
            color = Color.White,
            modifier = Modifier
                .fillMaxSize()
        ) {
            // All editor state is owned here and passed down as values with setter callbacks, so
            // the content composable keeps no state of its own.
            MobileRichEditorDialogContent(
                showTitle, error, webViewState, origin, initialHtml, nonce, saving, onDismiss, colors, onSave,
                titleState, heading, subtitle.orEmpty(), uploadingState, level, onLevelChange, titlePlaceholder.orEmpty(),
                levelMenuState, noticeState, imprintDay, timelineSheetOpenState, trayState, multiPicker, timelinePhotosState,
            ).invoke()
        }
    }
}
