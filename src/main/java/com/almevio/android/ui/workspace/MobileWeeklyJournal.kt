/*
 * Shows a full-screen weekly journal. It loads the entry for the chosen week through
 * MobileWeeklyEngine and shows its HTML body with MobileHtmlView, and the user can edit the entry
 * in a rich editor or delete it. MobileHtmlView splits the HTML into text, single-image and grid
 * blocks, and numbers every image in drawing order so a tap on any image opens one shared gallery
 * at that image's index. The dialog keeps its state in remembered Compose values, and a
 * LaunchedEffect keyed on week and reloadKey loads the entry again. Saves and deletes run in a
 * coroutine scope, where the saving flag blocks overlapping actions, and each success refreshes
 * the history list but keeps the old list if that refresh fails.
 */
package com.almevio.android.ui.workspace

import android.widget.TextView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** 把 HTML 正文拆成文字、单图与图片方阵块依次渲染；点任一图片打开画廊。 */
@Composable
fun MobileHtmlView(html: String, modifier: Modifier = Modifier) {
    val base = remember { com.almevio.android.network.RetrofitClient.baseUrl.substringBefore("/api") }
    // The HTML is split again only when html changes, not on every recomposition.
    val blocks = remember(html) { MobileHtmlBlocks.split(html, base) }
    // All images are flattened in block order, with an Image adding its one src and a Grid adding
    // all of its images, so index k here is the k-th image drawn below.
    val images = remember(blocks) {
        blocks.flatMap {
            when (it) {
                is MobileHtmlBlocks.Block.Image -> listOf(it.src)
                is MobileHtmlBlocks.Block.Grid -> it.images
                else -> emptyList()
            }
        }
    }
    // The Compose color is read during composition so the TextView update can turn it into an
    // Android ARGB int by scaling each 0..1 channel by 255, so 1.0 becomes 255.
    val ink = MaterialTheme.colorScheme.onSurface
    // This is keyed on html so a new body closes any open gallery, and null means the gallery is
    // closed.
    var galleryIndex by remember(html) { mutableStateOf<Int?>(null) }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(miniDp(12))) {
        // This running counter advances in the same order that images was built, which keeps the
        // tap indices in line with the gallery list.
        var idx = 0
        blocks.forEach { block ->
            when (block) {
                is MobileHtmlBlocks.Block.Html -> AndroidView(
                    factory = { TextView(it) },
                    update = { tv ->
                        tv.setTextColor(android.graphics.Color.argb((ink.alpha * 255).toInt(), (ink.red * 255).toInt(), (ink.green * 255).toInt(), (ink.blue * 255).toInt()))
                        tv.text = androidx.core.text.HtmlCompat.fromHtml(block.html, androidx.core.text.HtmlCompat.FROM_HTML_MODE_COMPACT).trimEnd()
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
                is MobileHtmlBlocks.Block.Image -> {
                    // The index is taken before the increment, so the first single image gets 0
                    // and idx becomes 1.
                    val i = idx++
                    AsyncImage(
                        model = block.src,
                        contentDescription = "点击放大查看图片",
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(miniDp(16))).clickable { galleryIndex = i },
                        contentScale = androidx.compose.ui.layout.ContentScale.FillWidth,
                    )
                }
                is MobileHtmlBlocks.Block.Grid -> {
                    // A grid takes a run of consecutive indices, so with idx at 1 and a 4-image
                    // grid, base0 is 1, taps map to 1..4 and the next image gets 5.
                    val base0 = idx; idx += block.images.size
                    // 图片合集方阵：点开与单图同一套画廊，序号接在前面的图片之后。
                    MobileImprintGridMatrixView(block.images, block.cols, base) { i -> galleryIndex = base0 + i }
                }
                else -> {}
            }
        }
    }
    // The state is copied to a local for the smart cast, and the gallery is drawn only when at
    // least one image exists; dismissing it sets the state back to null.
    val gi = galleryIndex
    if (gi != null && images.isNotEmpty()) {
        MobileImprintGallery(images, gi, base) { galleryIndex = null }
    }
}

/**
 * With an api given, the engine uses it and a token provider that always returns null; otherwise
 * it uses the cloud remote and also reads membership.
 */
@Composable
fun MobileWeeklyJournalDialog(
    onDismiss: () -> Unit,
    api: MobileLibraryAPI? = null,
    onMembership: () -> Unit = {},
) {
    val context = LocalContext.current
    val tokens = remember { TokenManager(context) }
    // The token is read on every recomposition, and a changed value rebuilds the engine through
    // the remember key below.
    val token = tokens.getToken()
    // 传入 api 时直接用它；否则走云端，令牌一旦变了就不再交出旧令牌。
    val engine = remember(token) {
        // The cloud provider reads the token again on each call and returns it only while it still
        // equals the captured one, so an engine built for an older token gets null.
        if (api != null) MobileWeeklyEngine(api) { null }
        else MobileWeeklyEngine(MobileSocialRemote(context)) { tokens.getToken().takeIf { it == token } }
    }
    val scope = rememberCoroutineScope()
    // This is the Monday of today's week, which is the starting week and the target of the
    // back-to-this-week button.
    val current = remember { MobileWeeklyRules.mondayOf(MobileWorkspaceRules.today()) }
    val weekState = remember { mutableStateOf(current) }
    var week by weekState
    val journalState = remember { mutableStateOf<MobileWeeklyRules.Journal?>(null) }
    var journal by journalState
    // 是否会员：取当前套餐的 active，读不到时为 null。
    val memberActiveState = remember { mutableStateOf<Boolean?>(null) }
    var memberActive by memberActiveState
    // This runs once, and membership is read only on the cloud path, so it stays null when an api
    // is given.
    LaunchedEffect(Unit) {
        if (api == null) memberActive = context.readMemberRange(token)?.active
    }
    val savingState = remember { mutableStateOf(false) }
    var saving by savingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val historyState = remember { mutableStateOf<List<MobileWeeklyRules.Entry>>(emptyList()) }
    var history by historyState
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    // Incrementing this restarts the load effect even when the week has not changed, which is how
    // the retry text works.
    val reloadState = remember { mutableIntStateOf(0) }
    var reloadKey by reloadState
    val scoreMenuState = remember { mutableStateOf(false) }
    val editingState = remember { mutableStateOf(false) }
    var editing by editingState
    // 导出提示弹窗：完整导出需到网页版。
    val exportOpenState = remember { mutableStateOf(false) }
    var exportOpen by exportOpenState
    // 编辑器保存失败时的提示。
    val editErrorState = remember { mutableStateOf<String?>(null) }
    var editError by editErrorState
    val aiDraftingState = remember { mutableStateOf(false) }
    val aiVipGateState = remember { mutableStateOf<String?>(null) }
    val firstFreeUsedState = remember { mutableStateOf(false) }
    val confirmDeleteState = remember { mutableStateOf(false) }
    var confirmDelete by confirmDeleteState

    // A change to week cancels the running load and starts a new one, and the cancellation is
    // rethrown so the cancelled load never shows an error.
    LaunchedEffect(week, reloadKey) {
        loading = true
        error = null
        journal = null  // 切周时先清掉旧周内容
        try {
            // If this throws, journal stays null, the list is not refreshed, and the error text is
            // shown instead of the body.
            journal = engine.load(week)
            // 列表读取失败时保留原来的历史
            history = runCatching { engine.list() }.getOrDefault(history)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            error = "周记未能载入，点此重试"
        }
        // This runs after success or handled failure, and a cancelled run skips it, but the
        // restarted run sets loading to true again.
        loading = false
    }

    // At most one action runs at a time, because while saving is true further calls return at
    // once. saving is cleared after success or failure, and the error comes from the exception
    // message or the fallback text.
    fun act(block: suspend () -> Unit) {
        if (saving) return
        saving = true
        error = null
        scope.launch {
            try {
                block()
                history = runCatching { engine.list() }.getOrDefault(history)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e  // 取消要放行，不当作「操作失败」报
            } catch (e: Exception) {
                error = e.message ?: "操作没有成功，请重试"
            }
            saving = false
        }
    }

    // The journal is copied to a local for smart casts in both the page and the editor below.
    val j = journal
    val colors = MaterialTheme.colorScheme
    // 导出提示：完整导出请到网页版。
    if (exportOpen) {
        MobileWebExportDialog(
            "周记",
            "周记的 PDF、Word、Markdown 等完整导出请在网页版使用，数据与 App 实时同步。",
        ) { exportOpen = false }
    }
    // Outside taps do not close the dialog, so only the close button or a dismiss request calls
    // onDismiss, and turning off the platform width lets the Surface fill the screen.
    Dialog(onDismissRequest = onDismiss, properties = androidx.compose.ui.window.DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)) {
        // The page body: header, the week's card (score, facts, AI draft, publish/unlock) and
        // the history list, drawn from the states above.
        Surface(modifier = Modifier.fillMaxSize(), color = colors.background) {
            MobileWeeklyJournalDialogLambda(
                onDismiss, colors, exportOpenState, weekState, current, savingState, reloadState, j, errorState,
                loadingState, scoreMenuState, engine, journalState, scope, historyState, memberActiveState,
                firstFreeUsedState, aiDraftingState, aiVipGateState, editErrorState, editingState, onMembership,
                confirmDeleteState,
            )()
        }
    }

    // 富文本编辑周记。
    if (editing && j != null) {
        // Saving does not go through act: failures go to editError inside the editor, the editor
        // closes only on success, and saving is set by hand so the page buttons are disabled too.
        MobileRichEditorDialog(
            heading = "编辑周记 · ${MobileWeeklyRules.rangeLabel(week)}",
            initialHtml = j.content,
            saving = saving, error = editError, showTitle = true, initialTitle = j.theme,
            onDismiss = { editing = false },
            onSave = { title, html ->
                saving = true
                editError = null
                scope.launch {
                    try {
                        // The saved result from the engine replaces the displayed journal before
                        // the history is refreshed.
                        journal = engine.save(week, title, html, j.score)
                        history = runCatching { engine.list() }.getOrDefault(history)
                        editing = false
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        editError = e.message
                    }
                    saving = false
                }
            },
        )
    }

    // After deleting, the week is loaded again so the page shows what the engine now returns for
    // it, and any exception from either call is reported through act's error.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    act {
                        // The delete must finish before the reload, or the reload could return the
                        // deleted content.
                        engine.delete(week)
                        journal = engine.load(week)
                    }
                }) { Text("删除") }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("取消") } },
            title = { Text("删除周记？") },
            text = { Text("将删除 ${MobileWeeklyRules.rangeLabel(week)} 的周记内容，删除后无法恢复。") },
        )
    }
}
