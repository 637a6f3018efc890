/*
 * Shows a full-screen share dialog that builds a share engine, loads a poster preview for the
 * chosen kind, period and theme, and lets the user save the rendered image to the album. The
 * engine comes from an injected API when one is given, otherwise from the signed-in token and user
 * id, and it is null when neither applies. A LaunchedEffect keyed on the selections, a reload
 * counter and the engine clears the old state and loads a new preview each time one of them
 * changes. All state and callbacks are handed down to ShareDialogContent. ChipRow draws one row of
 * selectable pill options. saveAlbum passes a bitmap to MobileCheckinPoster.album, with a callback
 * built from the tokens and owner, and returns the resulting Uri.
 */
package com.almevio.android.ui.workspace

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 分享成果弹窗：按类型、时间范围和配色预览成果图，可保存到相册。
 */
@Composable
fun MobileShareDialog(
    onDismiss: () -> Unit,
    api: MobileLibraryAPI? = null,
) {
    val context = LocalContext.current
    // Remembered so that recompositions reuse the same TokenManager; token and userId are re-read
    // on every recomposition, and a change in either rebuilds the engine.
    val tokenManager = remember { TokenManager(context) }
    val token = tokenManager.token
    val userId = tokenManager.user?.id ?: 0
    val engine = remember(token, userId) {
        if (api != null) {
            // With an injected API the owner lambda always yields null, so no token is supplied.
            MobileShareEngine(api, { null })
        } else if (token.isNotBlank() && userId > 0) {
            // The owner is only handed out while the same account is still signed in.
            MobileShareEngine(MobileSocialRemote(context), {
                // Compared at call time, not when the engine was built, so signing out or
                // switching accounts after the dialog opened makes this return null.
                if (tokenManager.token == token && tokenManager.user?.id == userId) token else null
            })
        } else {
            // A null engine makes the load effect stop early with the sign-in message instead of
            // fetching.
            null
        }
    }
    val scope = rememberCoroutineScope()

    var kind by remember { mutableStateOf("bill") }
    var period by remember { mutableStateOf("week") }
    var theme by remember { mutableStateOf("green") }
    // Only used as an effect key: incrementing it through onReload reruns the load with unchanged
    // selections.
    var reloadTick by remember { mutableIntStateOf(0) }

    var isLoading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var preview by remember { mutableStateOf<MobileSharePoster.Preview?>(null) }
    var bitmap by remember { mutableStateOf<Bitmap?>(null) }
    var published by remember { mutableStateOf<String?>(null) }
    var isWorking by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf<String?>(null) }

    // A change to any key cancels the running load and starts a fresh one, so a late result from
    // an old selection is never applied.
    LaunchedEffect(kind, period, theme, reloadTick, engine) {
        // Everything from the previous load is cleared first, so the old poster and toast are not
        // shown while the new selection loads.
        isLoading = true
        loadError = null
        preview = null
        bitmap = null
        published = null
        toast = null
        if (engine == null) {
            isLoading = false
            loadError = "请先登录后再分享成果"
            return@LaunchedEffect
        }
        // The time zone comes from the user's profile through MobileRecordStatistics.zone and is
        // passed by id to the engine.
        val tz = MobileRecordStatistics.zone(tokenManager.user).id
        try {
            when (val result = engine.preview(kind, period, tz, theme)) {
                is MobileSharePoster.PreviewResult.Ready -> {
                    preview = result.preview
                    // Rendering runs on the Default dispatcher to keep bitmap drawing off the main
                    // thread; preview is set before the bitmap exists.
                    bitmap = withContext(Dispatchers.Default) { renderPreviewBitmap(context, result) }
                }
                is MobileSharePoster.PreviewResult.Empty -> {
                    loadError = "该时间段暂无可分享的记录，换个范围试试"
                }
                is MobileSharePoster.PreviewResult.Failed -> loadError = "暂时无法读取成果，点此重试"
            }
        } catch (ce: CancellationException) {
            // Cancellation is rethrown so that a restarted or departed effect really stops,
            // instead of being turned into the retry message below.
            throw ce
        } catch (e: Exception) {
            loadError = "暂时无法读取成果，点此重试"
        }
        isLoading = false
    }

    fun saveAlbum() {
        // With no bitmap yet, nothing is saved and isWorking is left untouched.
        val image = bitmap ?: return
        isWorking = true
        scope.launch {
            try {
                withContext(Dispatchers.IO) { saveAlbum(context, image, tokenManager, token) }
                toast = "已保存到相册，可发朋友圈"
            } catch (e: Exception) {
                toast = "保存失败，请检查相册权限后重试"
            }
            // Reached after both success and failure, so the working flag is cleared whichever
            // toast was set.
            isWorking = false
        }
    }

    // Requests one runtime permission; only a grant leads to saveAlbum, and a denial points the
    // user to sharing with friends instead.
    val permission = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            saveAlbum()
        } else {
            toast = "未授权相册权限，可改用“分享给好友”"
        }
    }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false),
    ) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            ShareDialogContent(
                onDismiss = onDismiss,
                theme = theme,
                onThemeChange = { theme = it },
                kind = kind,
                onKindChange = { kind = it },
                isWorking = isWorking,
                onWorkingChange = { isWorking = it },
                period = period,
                onPeriodChange = { period = it },
                reloadTick = reloadTick,
                onReload = { reloadTick++ },
                bitmap = bitmap,
                isLoading = isLoading,
                loadError = loadError,
                toast = toast,
                onToast = { toast = it },
                engine = engine,
                preview = preview,
                scope = scope,
                context = context,
                published = published,
                onPublished = { published = it },
                permission = permission,
                tokenManager = tokenManager,
                token = token,
                onSaveAlbum = { saveAlbum() },
            )
        }
    }
}

fun saveAlbum(context: Context, image: Bitmap, tokens: TokenManager, owner: String): Uri {
    return MobileCheckinPoster.album(context, image, albumCallback(tokens, owner))
}

/** True while the account that opened the dialog is still the signed-in one. */
private fun albumCallback(tokens: TokenManager, owner: String): () -> Boolean = { tokens.token == owner }

private fun renderPreviewBitmap(context: Context, result: MobileSharePoster.PreviewResult.Ready): Bitmap =
    MobileSharePoster.render(context, result.preview.snapshot)

/**
 * 分享成果弹窗内容：类型、时间范围、配色，成果图预览，保存到相册、分享给好友、生成分享链接。
 */
@Suppress("UNUSED_PARAMETER")
@Composable
private fun ShareDialogContent(
    onDismiss: () -> Unit,
    theme: String,
    onThemeChange: (String) -> Unit,
    kind: String,
    onKindChange: (String) -> Unit,
    isWorking: Boolean,
    onWorkingChange: (Boolean) -> Unit,
    period: String,
    onPeriodChange: (String) -> Unit,
    reloadTick: Int,
    onReload: () -> Unit,
    bitmap: Bitmap?,
    isLoading: Boolean,
    loadError: String?,
    toast: String?,
    onToast: (String?) -> Unit,
    engine: MobileShareEngine?,
    preview: MobileSharePoster.Preview?,
    scope: CoroutineScope,
    context: Context,
    published: String?,
    onPublished: (String?) -> Unit,
    permission: ManagedActivityResultLauncher<String, Boolean>,
    tokenManager: TokenManager,
    token: String,
    onSaveAlbum: () -> Unit,
) {
    Column(Modifier.fillMaxSize().systemBarsPadding()) {
        MiniPageBar("分享成果", onDismiss, backEnabled = !isWorking)
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            ChipRow(MobileSharePoster.kinds, kind, !isWorking, onKindChange)
            ChipRow(MobileSharePoster.periods.map { it.key to it.label }, period, !isWorking, onPeriodChange)
            ChipRow(MobileSharePoster.palettes.map { it.key to it.label }, theme, !isWorking, onThemeChange)
        }
        Box(Modifier.weight(1f).fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
            bitmap?.let { Image(it.asImageBitmap(), contentDescription = "成果图", modifier = Modifier.fillMaxSize()) }
            if (isLoading) CircularProgressIndicator()
            // Tapping the message loads the same selection again.
            loadError?.let {
                Text(it, Modifier.clickable(onClick = onReload), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        toast?.let { Text(it, Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.primary) }
        published?.let {
            Text(MobileSharePoster.shareUrl(MOB_BASE, it), Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.bodySmall)
        }
        Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Below Q the save waits for the storage permission; on Q and later it runs directly.
            OutlinedButton(
                { if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) permission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE) else onSaveAlbum() },
                Modifier.weight(1f), enabled = bitmap != null && !isWorking,
            ) { Text("保存相册", fontSize = MaterialTheme.typography.labelMedium.fontSize) }
            OutlinedButton({
                val image = bitmap ?: return@OutlinedButton
                if (tokenManager.token != token) return@OutlinedButton
                try {
                    val intent = Intent(Intent.ACTION_SEND).setType("image/png")
                        .putExtra(Intent.EXTRA_STREAM, MobileCheckinPoster.shareFile(context, image))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    context.startActivity(Intent.createChooser(intent, "分享给好友"))
                } catch (e: Exception) {
                    onToast("暂时打不开分享，请保存到相册后分享")
                }
            }, Modifier.weight(1f), enabled = bitmap != null && !isWorking) { Text("分享给好友", fontSize = MaterialTheme.typography.labelMedium.fontSize) }
            // Publishing needs only the preview's token; the link is made once per preview.
            Button({
                val shareEngine = engine ?: return@Button
                val current = preview ?: return@Button
                onWorkingChange(true)
                scope.launch {
                    try {
                        onPublished(shareEngine.publish(current.token))
                        onToast("分享链接已生成")
                    } catch (ce: CancellationException) {
                        throw ce
                    } catch (e: Exception) {
                        onToast("链接生成失败，请重试")
                    } finally {
                        onWorkingChange(false)
                    }
                }
            }, Modifier.weight(1f), enabled = engine != null && preview != null && published == null && !isWorking) { Text("生成链接", fontSize = MaterialTheme.typography.labelMedium.fontSize) }
        }
    }
}

/**
 * Draws each key–label pair as a pill in a row that scrolls sideways, highlighting the entry whose
 * key equals selected and reporting taps by key.
 */
@Composable
private fun ChipRow(
    items: List<Pair<String, String>>,
    selected: String,
    enabled: Boolean,
    onPick: (String) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for ((key, label) in items) {
            // Keys are compared exactly, so a selected value that matches no key leaves every chip
            // unhighlighted.
            val on = key == selected
            Text(
                label,
                Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(
                        if (on) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.055f),
                    )
                    .clickable(enabled = enabled) { onPick(key) }
                    .padding(horizontal = 13.dp, vertical = 6.dp),
                style = MaterialTheme.typography.labelMedium,
                color = if (on) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = if (on) FontWeight.Bold else FontWeight.Medium,
                maxLines = 1,
            )
        }
    }
}
