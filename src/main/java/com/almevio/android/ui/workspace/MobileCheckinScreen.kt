/*
 * Shows a home check-in chip and a full-screen dialog with a poster of one day's cloud check-in,
 * plus share and save-to-album actions. When no engine is passed in, both entry points build one
 * from the stored login token and user id. Both read the engine's state flow to drive labels,
 * enabled flags and progress. The chip reruns the engine's observe call on every resume and sends
 * taps and refreshes through coroutines. The dialog asks the engine to refresh the given day,
 * draws the poster off the main thread whenever the confirmed card, background or retry counter
 * changes, and lets share and save run only while the engine is still current.
 */
package com.almevio.android.ui.workspace

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads the token and user on every recomposition but builds a new engine only when either
 * changes. A blank token or a user id of zero or less gives null, and a missing user falls back to
 * 0, so callers treat null as logged out.
 */
@Composable
private fun rememberCloudCheckinEngine(): MobileCheckinCloudEngine? {
    val context = LocalContext.current
    val tokenManager = remember { TokenManager(context) }
    val token = tokenManager.getToken()
    val account = tokenManager.getUser()
    val userId = account?.id ?: 0
    return remember(token, userId) {
        if (token.isBlank() || userId <= 0) null
        else {
            // 仅当登录的仍是同一账号同一令牌时才提供令牌
            MobileCheckinCloudEngine(MobileSocialRemote(context), userId) {
                // For example, an engine built for user 7 gets null once the stored user becomes
                // 9, even if the token string has not changed.
                if (tokenManager.getToken() == token && tokenManager.getUser()?.id == userId) token else null
            }
        }
    }
}

/** 打卡入口：显示日期与云端打卡状态，出错时可刷新。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MobileCloudCheckinEntry(
    dateLabel: String, state: MobileCloudCheckinState, enabled: Boolean = true,
    onTap: () -> Unit, onRefresh: () -> Unit,
) {
    val snap = state.snapshot
    // Done needs a confirmed state, a snapshot whose date equals its today, and done set to true.
    // A null snapshot fails the last test, so done is false.
    val done = state.confirmed && snap?.date == snap?.today && snap?.done == true
    // Order matters: busy wins, so an unconfirmed or finished state still shows a progress label
    // while a request runs. Pending picks the checking wording over the reading wording.
    val title = when {
        state.busy -> if (state.pending) "正在核对…" else "正在读取…"
        !state.confirmed -> "打卡 · 待同步"
        done -> "已打卡"
        else -> "打卡"
    }
    // The suffix appears only for a confirmed same-day snapshot. A streak of 3 appends " · 连续 3
    // 天", while a streak of 0 or null adds nothing.
    val streak = if (state.confirmed && snap?.date == snap?.today && (snap?.streak ?: 0) > 0)
        " · 连续 ${snap?.streak} 天" else ""
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // When the state is confirmed and the snapshot has a today value, a throwaway card
            // with empty and zero fields formats that day, and only the part after the first 年 is
            // kept. If that character is absent, the whole dateText stays. Otherwise the caller's
            // dateLabel is used.
            Text(
                text = if (state.confirmed) snap?.today?.let { day ->
                    MobileCheckinCard(
                        day,
                        "",
                        0,
                        0
                    ).dateText.substringAfter("年")
                } ?: dateLabel else dateLabel,
                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = miniSp(22),
                maxLines = 1,
                modifier = Modifier.align(Alignment.CenterVertically),
            )
            // Disabled while busy, so repeated taps cannot start overlapping open calls. Done
            // switches the amber look to a tinted primary one.
            Surface(
                modifier = Modifier.align(Alignment.CenterVertically).testTag("home-checkin"),
                onClick = onTap, enabled = enabled && !state.busy, shape = RoundedCornerShape(999.dp),
                color = if (done) MaterialTheme.colorScheme.primary.copy(alpha = .12f)
                else Color(0xFFFFF2CC),
            ) {
                Text(
                    "$title$streak",
                    Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
                    color = if (done) MaterialTheme.colorScheme.primary else Color(0xFF7A5200),
                    fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 2,
                )
            }
        }
        // The refresh action appears only together with an error message and follows the chip's
        // enabled rule.
        state.error?.let { message ->
            Text(
                message, color = MaterialTheme.colorScheme.error, fontSize = 11.sp,
                modifier = Modifier.testTag("checkin-cloud-error")
            )
            TextButton(
                onRefresh,
                enabled = enabled && !state.busy,
                contentPadding = PaddingValues(0.dp)
            ) { checkinRefreshLabel() }
        }
    }
}

/**
 * With no engine passed and no usable login, a fixed login-prompt state is shown and the chip is
 * disabled, because enabled is tied to having an engine.
 */
@Composable
fun MobileHomeCheckinButton(
    dateLabel: String,
    engine: MobileCheckinCloudEngine? = null,
    onOpen: (String) -> Unit = MobileCheckins::open,
) {
    val engineNonNull = engine ?: rememberCloudCheckinEngine()
    val state = engineNonNull?.state?.collectAsState()?.value ?: MobileCloudCheckinState(
        error = "请先登录后打卡。",
    )
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the engine and the lifecycle. Observe runs while the screen is resumed, is
    // cancelled on pause and starts again on the next resume. A null engine launches nothing.
    LaunchedEffect(engineNonNull, lifecycleOwner.lifecycle) {
        if (engineNonNull != null) lifecycleOwner.lifecycle.repeatOnLifecycle(
            Lifecycle.State.RESUMED
        ) { pollCheckin(engineNonNull) }
    }
    // Taps and refreshes run in the composition scope, so they are cancelled if this button leaves
    // the composition.
    MobileCloudCheckinEntry(dateLabel, state, engineNonNull != null,
        onTap = { scope.launch { openRecord(engineNonNull, onOpen) } },
        onRefresh = { scope.launch { refreshMobileCheckinEngine(engineNonNull) } })
}

/**
 * Passes a null engine so the dialog builds its own from the stored login.
 */
@Composable
fun MobileCheckinScreen(day: String, onBack: () -> Unit) {
    MobileCloudCheckinScreen(day, null, onBack)
}

/**
 * The card is used only while the engine state is confirmed, so an unconfirmed snapshot never
 * reaches the poster renderer.
 */
@Composable
fun MobileCloudCheckinScreen(
    day: String,
    engine: MobileCheckinCloudEngine?,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val engineNonNull = engine ?: rememberCloudCheckinEngine()
    val state = engineNonNull?.state?.collectAsState()?.value ?: MobileCloudCheckinState(
        error = "请先登录后读取打卡。",
    )
    val scope = rememberCoroutineScope()
    val card = if (state.confirmed) state.snapshot?.card else null
    var bitmap by remember { mutableStateOf<Bitmap?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Picked at random once when this screen enters composition. It changes only through the
    // change-background button.
    var background by remember {
        mutableStateOf(MobileCheckinArt.backgrounds.random(kotlin.random.Random.Default))
    }
    var saved by remember { mutableStateOf(false) }
    var rendering by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    // Cleared on dispose, so renders or saves that finish later do not write results back.
    var active by remember { mutableStateOf(true) }
    var attempt by remember { mutableIntStateOf(0) }
    // The dispose callback is created only once, so it reads this value to recycle the most recent
    // bitmap rather than the first.
    val latestBitmap by rememberUpdatedState(bitmap)
    DisposableEffect(Unit) {
        onDispose { active = false; latestBitmap?.takeIf { !it.isRecycled }?.recycle() }
    }

    LaunchedEffect(day, engineNonNull) { engineNonNull?.refresh(day) }

    // A change of card, background or attempt cancels the previous render and first resets the
    // bitmap, error and saved flag. With no card, rendering stays false and nothing else happens.
    LaunchedEffect(card, background, attempt) {
        bitmap = null; error = null; saved = false; rendering = card != null
        if (card == null) return@LaunchedEffect
        try {
            val rendered = withContext(Dispatchers.Default) {
                renderCheckinPoster(context, card, background)
            }
            // The finished bitmap is kept only if the screen is still active and the engine still
            // current. Otherwise it is recycled at once, because nothing will show it.
            if (active && isCurrent(engineNonNull)) bitmap = rendered else rendered.recycle()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (_: Exception) {
            if (active) error = "卡片暂未生成，请重试。"
        } finally {
            if (active) rendering = false
        }
    }

    // Used only below Android Q, where saving to the album needs the storage permission. A grant
    // starts the save and a denial shows a settings hint, but only while the engine is still
    // current.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        if (it && isCurrent(engineNonNull)) runAlbum(scope, engineNonNull, context, bitmap, state.confirmed, saving, { saving = it }, { saved = true }, { error = "图片暂未保存，请检查相册权限后重试。" })
        else if (isCurrent(engineNonNull)) error = "请在系统设置允许保存图片后重试。"
    }
    // Ignored while a save runs, so an in-progress save keeps the dialog open.
    val dismiss = { if (!saving) onBack() }
    MobileSocialAccountEffect({ onBack() })

    Dialog(
        dismiss,
        DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Column(
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background.copy(alpha = 1f))
                .systemBarsPadding(),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        ) {
            // Any of rendering, engine busy or saving disables the change-background button.
            val pageBusy = rendering || state.busy || saving
            MiniPageBar("打卡卡片", onBack, backEnabled = !saving)
            Box(
                Modifier.weight(1f).fillMaxWidth().padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                (bitmap)?.takeIf { !it.isRecycled && state.confirmed }?.let { loaded ->
                    val posterDescription = (card?.day ?: day) + " " + card?.time + " 连续" + card?.streak + "天，累计" + card?.total + "天"
                    Image(
                        bitmap = loaded.asImageBitmap(), contentDescription = posterDescription,
                        modifier = Modifier.fillMaxSize().testTag("checkin-poster")
                    )
                }
                if (rendering || state.busy) CircularProgressIndicator()
                // The empty-day message appears only when the state is confirmed and idle and
                // there is still no card.
                if (state.confirmed && !state.busy && card == null) Text(
                    "这一天还没有云端打卡，请回首页打卡。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            (state.error ?: error)?.let { message ->
                Column(Modifier.padding(horizontal = 16.dp)) {
                    Text(
                        message,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.testTag("checkin-cloud-error")
                    )
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                        // Regenerate asks the engine for this day again. Retry is offered only
                        // when a card exists and bumps attempt, which restarts the render with the
                        // same card and background.
                        TextButton({ scope.launch { engineNonNull?.refresh(day) } }, enabled = !state.busy && !saving) { checkinCloudReloadLabel() }
                        if (card != null) TextButton({ attempt += 1 }, enabled = !rendering && !saving) { checkinRetryLabel() }
                    }
                }
            }
            // Only an explicit false shows the note. A null card shows nothing.
            if (card?.timeKnown == false) Text(
                "这条历史记录尚未同步具体打卡时刻，暂以 — 显示。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
            if (saved) Text(
                "已保存到相册",
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
            Row(
                Modifier.fillMaxWidth().padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                OutlinedButton({ background = MobileCheckinArt.backgrounds.random(kotlin.random.Random.Default) }, Modifier.weight(1f), enabled = card != null && !pageBusy) { checkinChangeBackgroundLabel() }
                Button({ runShare(state, context, bitmap, engineNonNull) { error = it } }, Modifier.weight(1f), enabled = bitmap != null && state.confirmed && !rendering && !state.busy && !saving)
                { checkinShareLabel() }
                // Below Q the save waits for the permission result; on Q and later it runs
                // directly.
                Button({ if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) permission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE) else runAlbum(scope, engineNonNull, context, bitmap, state.confirmed, saving, { saving = it }, { saved = true }, { error = "图片暂未保存，请检查相册权限后重试。" }) }, Modifier.weight(1f), enabled = bitmap != null && state.confirmed && !rendering && !state.busy && !saving)
                { checkinAlbumLabel() }
            }
            Text(
                "卡片统计来自账号云端记录。旧本机历史保留，未自动导入。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }
    }
}

/**
 * A null engine counts as not current, so every guard built on this also stops work when logged
 * out.
 */
private fun isCurrent(engine: MobileCheckinCloudEngine?): Boolean {
    return engine?.current == true
}

@JvmName("isCurrentEngine")
internal fun MobileCheckinCloudEngine?.isCurrent(): Boolean = isCurrent(this)

/**
 * Returns at once when there is no bitmap, a save is already running, the engine is not current or
 * the state is unconfirmed. Otherwise it sets saving before launching, so the buttons disable
 * immediately.
 */
private fun runAlbum(
    scope: kotlinx.coroutines.CoroutineScope, engine: MobileCheckinCloudEngine?, context: Context,
    bitmap: Bitmap?, confirmed: Boolean, saving: Boolean, setSaving: (Boolean) -> Unit,
    onSaved: () -> Unit, onError: () -> Unit,
) {
    val target = bitmap ?: return
    if (saving || !isCurrent(engine) || !confirmed) return
    setSaving(true)
    scope.launch {
        try {
            // The write runs on the IO dispatcher. The success and error callbacks fire only if
            // the engine is still current, while finally always clears saving, even on
            // cancellation.
            withContext(Dispatchers.IO) { saveBitmapToAlbum(context, target, engine) }
            if (isCurrent(engine)) onSaved()
        } catch (_: Exception) {
            if (isCurrent(engine)) onError()
        } finally {
            setSaving(false)
        }
    }
}
