/*
 * Builds the community discussion screen in Compose. MobileCommunityScreen connects a
 * MobileCommunityViewModel, a multi-photo picker, an account-change hook and a resume hook to the
 * stateless MobileCommunityContent. That content renders the state and reports every tap as a
 * string action id plus an optional JsonObject row. Posts are drawn by SocialPost with
 * SocialAvatar and a caller-supplied media slot, which the screen fills with MobileCommunityMedia
 * to fetch image bytes through MobileSocialRemote. The token current at picker launch is shared
 * between the launch and its result, so a pick only uploads for the account that started it.
 */
package com.almevio.android.ui.workspace

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.view.WindowManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.google.gson.JsonObject
import com.almevio.android.R
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.utils.TokenManager
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import com.almevio.android.network.RetrofitClient

/**
 * Puts the hosting window into keyboard-resize mode while this composable is in composition, and
 * restores the previous soft-input mode when it leaves.
 */
@Composable
fun MobileInputResize() {
    // Inside a Dialog, the view's parent provides the dialog's own window, and that window is used
    // instead of the activity's.
    val dialogWindow = (LocalView.current.parent as? DialogWindowProvider)?.window
    val context = LocalContext.current
    // Otherwise it unwraps ContextWrapper layers until an Activity is reached. If none is found
    // the window is null and the effect below changes nothing.
    val existingWindow = dialogWindow ?: run {
        var current = context
        while (current is ContextWrapper && current !is Activity) current = current.baseContext
        (current as? Activity)?.window
    }
    // Keyed on the window, so when the window changes the old one is restored first and then the
    // new one is adjusted.
    DisposableEffect(existingWindow) {
        // Read before the mode is changed so onDispose can put it back. It is null when no window
        // was found.
        val previous = existingWindow?.attributes?.softInputMode
        @Suppress("DEPRECATION")
        existingWindow?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        onDispose {
            // Restores only when both the window and the saved mode exist, matching the case where
            // the mode was actually changed.
            if (existingWindow != null && previous != null) existingWindow.setSoftInputMode(previous)
        }
    }
}

/** 监听登录令牌变化：切换账号时更新社交账本并通知调用方。 */
@Composable
fun MobileSocialAccountEffect(onChange: () -> Unit) {
    val context = LocalContext.current
    // rememberUpdatedState lets the long-lived listener call the newest onChange without
    // re-registering on each recomposition.
    val currentOnChange by rememberUpdatedState(onChange)
    DisposableEffect(context) {
        // Watches the same preferences file that holds the token. Only changes to the auth_token
        // key react.
        val preferences = context.getSharedPreferences("almevio_prefs", Context.MODE_PRIVATE)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "auth_token") {
                // The ledger is pointed at the new token before the callback runs, so the callback
                // already sees the new account.
                MobileSocialLedger.shared.use(TokenManager(context).getToken())
                currentOnChange()
            }
        }
        // Registered once per context and removed in onDispose, so listeners do not pile up across
        // recompositions.
        preferences.registerOnSharedPreferenceChangeListener(listener)
        onDispose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }
}

/** 只装配协程和系统能力；页面结构与文案全部留在内容组件内。 */
@Composable
fun MobileCommunityScreen(
    onBack: () -> Unit,
    initialTab: String = "discussion",
    privateFeedback: Boolean = false,
    model: MobileCommunityViewModel = viewModel()
) {
    val state by model.state.collectAsState()
    val context = LocalContext.current
    // Holds the token that was current when the picker opened. Null means no pick is pending.
    val photoOwner = remember { mutableStateOf<String?>(null) }
    // The contract lets the user choose at most 5 items per pick.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(5)
    ) { uris ->
        val owner = photoOwner.value
        // Cleared before uploading so each result is consumed once. If the account changed
        // meanwhile, the account effect already set this to null, and the chosen uris are dropped.
        photoOwner.value = null
        // A cancelled pick yields an empty list, which still reaches upload when an owner is set.
        if (owner != null) model.upload(uris, owner)
    }
    // Runs once when the screen enters composition. initial applies the starting tab and
    // private-feedback flag before start loads data.
    LaunchedEffect(Unit) {
        model.initial(initialTab, privateFeedback)
        model.start()
    }
    // On an account switch, the screen drops any pending pick and clears account data. It then
    // leaves the screen if signed out, or reloads for the new token.
    MobileSocialAccountEffect {
        photoOwner.value = null
        model.clearAccount()
        if (model.currentToken().isBlank()) onBack() else model.start()
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Refreshes counts on every resume while a token exists. It is keyed on the lifecycle owner so
    // the observer moves if the owner changes.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && model.currentToken().isNotBlank()) model.counts()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Translates action ids into model calls, and unknown ids are ignored. Row fields id, checked,
    // index and private supply arguments. When the row is null, these fall back to an empty
    // string, false or 0.
    MobileCommunityContent(
        state = state,
        onBack = onBack,
        onText = model::text,
        onReplyText = model::replyText,
        onAction = { id, row ->
            when (id) {
                "back" -> model.backDetail()
                "refresh" -> model.start()
                "tab" -> model.chooseTab(row?.text("id").orEmpty())
                "kind" -> model.kind(row?.text("id").orEmpty())
                "mine" -> model.toggleMine()
                "compose" -> model.compose()
                "publish" -> model.publish()
                "consent" -> model.consent(row?.flag("checked") == true)
                "photos" -> {
                    // The owner is recorded before launching so the picker result can be matched
                    // to this account.
                    photoOwner.value = model.currentToken()
                    picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                }
                "remove" -> model.remove(row?.count("index") ?: 0)
                "post" -> row?.let { model.openPost(it.text("id")) }
                "like" -> row?.let(model::like)
                "feedback" -> row?.let { model.openThread(it.text("id")) }
                "comments" -> model.comments()
                "moreComments" -> model.comments(true)
                "reply" -> model.replyTo(row)
                "cancelReply" -> model.replyTo(null)
                "detailRetry" -> model.comments()
                "thread" -> model.thread()
                "older" -> model.thread(true)
                "collapse" -> model.collapse()
                "private" -> model.privateMode(row?.flag("private") == true)
                "message" -> row?.let(model::openMessage)
                "notice" -> row?.let(model::openNotice)
                "more" -> model.load(true)
                "commentSend" -> model.sendReply(false)
                "threadSend" -> model.sendReply(true)
            }
        },
        media = { values, large -> MobileCommunityMedia(values, large, model.remote, model.currentToken()) }
    )
}

/**
 * 交流页：顶栏为返回、“交流”标题、发布入口和刷新按钮；
 * 正文列表由 MobileCommunityContentLazyColumn 按状态排出（标签、详情、对话、撰写）。
 */
@Composable
fun MobileCommunityContent(
    state: MobileCommunityState,
    onBack: () -> Unit,
    onAction: (String, JsonObject?) -> Unit,
    onText: (String) -> Unit,
    onReplyText: (String, Boolean) -> Unit,
    media: @Composable (List<String>, Boolean) -> Unit = { _, _ -> }
) {
    // Switches the window to keyboard resize while this page is shown. imePadding then keeps the
    // list above the keyboard.
    MobileInputResize()
    // The own view's kind filter is local UI state, not model state. It resets when this content
    // leaves composition.
    val mineFilter = remember { mutableStateOf("all") }
    val palette = MaterialTheme.colorScheme
    // Sending or uploading disables back, refresh, the filters and load-more, and also blocks
    // compose.
    val busy = state.sending || state.uploading
    // Shorthand so every control reports through onAction with an optional row.
    fun act(id: String, row: JsonObject? = null) = onAction(id, row)
    Scaffold(
        modifier = Modifier.mobileCanvasBackground().imePadding(),
        containerColor = Color.Transparent,
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(start = 6.dp, top = 6.dp, end = 12.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Back is blocked while busy, so the screen cannot be left mid-send or mid-upload.
                IconButton(onClick = onBack, modifier = Modifier.size(36.dp), enabled = !busy) {
                    Icon(
                        painter = painterResource(R.drawable.tf_arrow_left),
                        contentDescription = "返回",
                        tint = palette.onSurface,
                        modifier = Modifier.size(20.dp)
                    )
                }
                Text(
                    text = "交流",
                    modifier = Modifier.weight(1f),
                    color = palette.onSurface,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                // Compose is also disabled while a detail is loading. Its label switches to a
                // sending text during a send.
                Surface(
                    onClick = { act("compose") },
                    enabled = !busy && !state.detailLoading,
                    shape = RoundedCornerShape(10.dp),
                    color = palette.primary.copy(alpha = 0.11f)
                ) {
                    Text(
                        text = if (state.sending) "发布中" else "发布",
                        modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
                        color = palette.primary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
                // Refresh maps to model.start, the same call used on first load.
                IconButton(onClick = { act("refresh") }, modifier = Modifier.size(34.dp), enabled = !busy) {
                    Icon(painterResource(R.drawable.tf_refresh), "刷新", tint = palette.onSurface, modifier = Modifier.size(18.dp))
                }
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 14.dp, top = 4.dp, end = 14.dp, bottom = 64.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = MobileCommunityContentLazyColumn(state, onAction, palette, media, busy, onText, onReplyText, mineFilter)
        )
    }
}

/**
 * Draws one post card. The header holds the avatar, name and a kind/date line. Below it come the
 * body text, the media slot with priv false, and like and comment chips.
 */
@Composable
internal fun SocialPost(row: JsonObject, media: @Composable (List<String>, Boolean) -> Unit, onLike: () -> Unit, onOpen: (() -> Unit)?) {
    val p = MaterialTheme.colorScheme
    // Only the kind "suggestion" gets the public-suggestion label. Every other kind, including a
    // missing one, shows as discussion.
    val kindLabel = if (row.text("kind") == "suggestion") "公开建议" else "讨论"
    SocialCard {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            SocialAvatar(row)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
                // A blank author name falls back to a generic user label.
                Text(row.text("authorName").ifBlank { "用户" }, color = p.onSurface, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                // socialDate returns an empty string for an unparseable date, leaving the line
                // ending in the separator.
                Text(kindLabel + " · " + socialDate(row.text("createdAt")), color = p.onSurfaceVariant, fontSize = 11.sp)
            }
        }
        Text(row.text("content"), color = p.onSurface, fontSize = 14.sp, lineHeight = 20.sp)
        // Passes the assets' ids to the media slot. The slot decides how to fetch them.
        media(row.rows("assets").map { it.text("id") }, false)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            val liked = row.flag("liked")
            // Liking is enabled only for posts whose status is exactly "published".
            val published = row.text("status") == "published"
            Surface(
                onClick = onLike,
                enabled = published,
                shape = RoundedCornerShape(9.dp),
                color = if (liked) p.primary.copy(alpha = 0.12f) else p.onSurface.copy(alpha = 0.05f)
            ) {
                Row(Modifier.padding(horizontal = 9.dp, vertical = 5.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // A liked post shows a heart in the primary colour. Otherwise a thumb icon
                    // appears in a muted colour.
                    Icon(painterResource(if (liked) R.drawable.tf_heart else R.drawable.tf_thumb_up), null, modifier = Modifier.size(13.dp), tint = if (liked) p.primary else p.onSurfaceVariant)
                    Text("${row.count("likeCount")}", color = if (liked) p.primary else p.onSurfaceVariant, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
            // A null onOpen disables the comment chip. This file always passes a handler that
            // opens the post.
            Surface(
                onClick = { onOpen?.invoke() },
                enabled = onOpen != null,
                shape = RoundedCornerShape(9.dp),
                color = p.onSurface.copy(alpha = 0.05f)
            ) {
                Row(Modifier.padding(horizontal = 9.dp, vertical = 5.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    Icon(painterResource(R.drawable.tf_message_circle), null, modifier = Modifier.size(13.dp), tint = p.onSurfaceVariant)
                    Text("${row.count("commentCount")}", color = p.onSurfaceVariant, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
private fun SocialAvatar(row: JsonObject) {
    // A missing avatar reads as an empty string and falls through to the initial-letter badge.
    val value = row.text("authorAvatar")
    val base = URI(RetrofitClient.baseUrl)
    val origin = "${base.scheme}://${base.authority}"
    // 只接受 https 地址或站内绝对路径，其余按无头像处理
    val source = when {
        value.startsWith("https://") -> value
        // For example, "/a/b.png" becomes origin plus "/a/b.png". A value like "//x/y" starts with
        // two slashes and is rejected.
        value.startsWith("/") && !value.startsWith("//") -> origin + value
        else -> null
    }
    // Without a usable source, the avatar becomes a tinted circle holding the name's first
    // character.
    if (source != null) AsyncImage(
        model = source,
        contentDescription = null,
        modifier = Modifier.size(34.dp).clip(CircleShape),
        contentScale = ContentScale.Crop
    ) else Surface(
        shape = CircleShape,
        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
    ) {
        Box(Modifier.size(34.dp), contentAlignment = Alignment.Center) {
            Text(
                row.text("authorName").ifBlank { "用" }.take(1),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * A shared card shell: a full-width rounded surface with a thin outline, 14dp padding and 10dp
 * spacing between children.
 */
@Composable internal fun SocialCard(content: @Composable ColumnScope.() -> Unit) { val p = MaterialTheme.colorScheme; Surface(Modifier.fillMaxWidth(), RoundedCornerShape(16.dp), p.surface.copy(alpha = 1f), border = BorderStroke(0.5.dp, p.outlineVariant.copy(alpha = 0.55f))) { Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content) } }
/**
 * MobileOverview.timestamp yields epoch milliseconds, formatted as month, day, hour and minute in
 * the CHINA locale. A null result gives an empty string. A new formatter per call avoids sharing
 * SimpleDateFormat.
 */
internal fun socialDate(text: String): String = MobileOverview.timestamp(text)?.let { SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(Date(it)) }.orEmpty()

/** 页面离开或切换账号时由 DisposableEffect 清掉预览图；图片按账号、私密标记和重试次数重新加载。 */
@Composable
fun MobileCommunityMedia(values: List<String>, priv: Boolean, remote: MobileSocialRemote, owner: String) {
    // Used only as a produceState key, so bumping it restarts loading from the first id.
    var retry by remember { mutableStateOf(0) }
    // Bytes of the thumbnail shown full screen. Null means no preview is open.
    var selected by remember { mutableStateOf<ByteArray?>(null) }
    // The pair holds the loaded bytes and a failure flag. Loading restarts, cancelling the running
    // load, whenever the ids, the private flag, the owner or retry changes.
    val images = produceState(emptyList<ByteArray>() to false, values, priv, owner, retry) {
        // Publishes an empty list first so images from the previous key do not linger.
        val loaded = mutableListOf<ByteArray>(); var failed = false; value = loaded.toList() to failed
        // Loads at most the first five ids, one after another, publishing after each so thumbnails
        // appear one by one. A failed id sets the flag and loading continues. Cancellation is
        // rethrown so a restart stops cleanly.
        values.take(5).forEach { id ->
            try { loaded += remote.image(id, priv); value = loaded.toList() to failed }
            catch (error: CancellationException) { throw error }
            catch (_: Exception) { failed = true; value = loaded.toList() to failed }
        }
    }
    // Closes any open preview when the owner changes or this leaves composition.
    DisposableEffect(owner) { onDispose { selected = null } }
    // The early return comes after the remember and effect calls, so their order stays the same
    // whether or not there are ids.
    if (values.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        // The row appears only once at least one image has loaded. Failed ids leave no
        // placeholder.
        if (images.value.first.isNotEmpty()) LazyRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(images.value.first.size) { index ->
                val bytes = images.value.first[index]
                AsyncImage(
                    model = bytes,
                    contentDescription = null,
                    modifier = Modifier.size(96.dp).clip(RoundedCornerShape(10.dp)).clickable { selected = bytes },
                    contentScale = ContentScale.Crop
                )
            }
        }
        // Retrying reloads every id, including those that already succeeded.
        if (images.value.second) TextButton({ retry++ }) { Text("图片加载失败，点击重试") }
    }
    // The preview fills the screen on black. Tapping anywhere or dismissing the dialog clears the
    // selection.
    selected?.let { image ->
        Dialog(onDismissRequest = { selected = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Surface(Modifier.fillMaxSize(), color = Color.Black) {
                Box(Modifier.fillMaxSize().clickable { selected = null }, contentAlignment = Alignment.Center) {
                    AsyncImage(model = image, contentDescription = null, modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.Fit)
                }
            }
        }
    }
}
