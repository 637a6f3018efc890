/*
 * Renders the dialog for adding a record to a given day, either as a full-screen Dialog or as a
 * bottom sheet. Every field lives in a remembered state holder, and the top-level helpers
 * (restore, persist, save, close, changeText, recognize, startTimer) read and write those holders.
 * A per-account draft cache is restored once and written again after each tracked edit. It is also
 * saved when the dialog leaves composition, unless a save has finished. Side effects load quick
 * buttons and account tags, and boolean flags open the overlay dialogs drawn after the main form.
 */
package com.almevio.android.ui.workspace

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.gson.JsonObject
import com.almevio.android.data.model.Todo
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.utils.TokenManager
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A missing start or end falls back to MobileSupplementRules.defaults(day). providedAPI and
 * providedStorage replace the network client and the preference store when given. A non-null
 * gapEnd enables a second save action that passes true as save's final argument.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MobileSupplementDialog(
    day: Long,
    start: Long? = null,
    end: Long? = null,
    gapEnd: Long? = null,
    initialContent: String = "",
    initialTags: List<String> = emptyList(),
    todoId: Int? = null,
    initialTimer: Boolean = false,
    fullPage: Boolean = false,
    initialRating: Int = 0,
    providedAPI: MobileLibraryAPI? = null,
    providedStorage: MobileDraftStorage? = null,
    onDismiss: () -> Unit,
    onSuccess: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The token is read only once, at first composition. Later comparisons against
    // tokenManager.getToken() compare the live token with this snapshot to tell whether the
    // account changed while the dialog was open.
    val tokenManager = remember { TokenManager(context) }
    val token = remember { tokenManager.getToken() }
    val api = remember { providedAPI ?: MobileSocialRemote(context) }
    // The engine gets a lambda instead of the token value, so each use reads the token that is
    // current at that moment.
    val engine = remember {
        MobileSupplementEngine(api, { tokenManager.getToken() }, MobileSupplementLedger.shared)
    }
    val openRecordStore = remember { MobileOpenRecordStore.get(context) }
    val openRecordState by openRecordStore.state.collectAsState()
    // The pair comes from day alone and is remembered, so it is computed once per dialog.
    val defaultRange = remember { MobileSupplementRules.defaults(day) }
    val startAt = remember { mutableLongStateOf(start ?: defaultRange.first) }
    // The end is chosen in order: explicit end, then start plus 3,600,000 ms, then the default
    // end. For example, start 09:00 with no end gives 10:00.
    val endAt = remember { mutableLongStateOf(end ?: start?.let { it + 3_600_000L } ?: defaultRange.second) }
    val content = remember { mutableStateOf(initialContent) }
    val tags = remember { mutableStateOf(initialTags) }
    // tags is the list shown to the user. manualTags keeps what the user chose by hand.
    // suppressedTags collects tags that text parsing proposes but the user removed. Both lists
    // start from initialTags.
    val manualTags = remember { mutableStateOf(initialTags) }
    val suppressedTags = remember { mutableStateOf<Set<String>>(emptySet()) }
    // An initialRating of 7 becomes 5 and one of -1 becomes 0.
    val rating = remember { mutableIntStateOf(initialRating.coerceIn(0, 5)) }
    val pickedImages = remember { mutableStateOf<List<String>>(emptyList()) }
    val selectedTodoId = remember { mutableStateOf(todoId) }
    val linkedTitle = remember { mutableStateOf(if (todoId != null) initialContent.ifBlank { "已关联" } else "") }
    val knownTags = remember {
        mutableStateOf(tokenManager.getUser()?.settings?.customTags ?: emptyList<String>())
    }
    val quick = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val busy = remember { mutableStateOf(false) }
    val uploading = remember { mutableStateOf(false) }
    val attempted = remember { mutableStateOf(false) }
    val recognizing = remember { mutableStateOf(false) }
    val active = remember { mutableStateOf(true) }
    val choosingTags = remember { mutableStateOf(false) }
    val linking = remember { mutableStateOf(false) }
    val preview = remember { mutableStateOf<Int?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val parseError = remember { mutableStateOf<String?>(null) }
    val confirmAI = remember { mutableStateOf(false) }
    val privacy = remember { mutableStateOf(false) }
    val aiOriginal = remember { mutableStateOf<String?>(null) }
    val timerMode = remember { mutableStateOf(initialTimer) }
    // A random id per dialog instance. It is handed to restore, persist and save together with the
    // draft fields.
    val clientId = remember { mutableStateOf(UUID.randomUUID().toString()) }
    // While this is non-null, formState reports pendingRetry, but only when no upload is running.
    val pendingBody = remember { mutableStateOf<JsonObject?>(null) }
    val finished = remember { mutableStateOf(false) }
    val cacheError = remember { mutableStateOf<String?>(null) }
    val restored = remember { mutableStateOf(false) }
    // With no stored user the id is 0, which makes draftCache null below.
    val userId = remember { tokenManager.getUser()?.id ?: 0 }
    // The draft key combines the mode, the opening arguments and the day. start and end are
    // included only when they differ from the day's defaults. So opening with a start equal to
    // defaultRange.first reuses the same draft as opening with no start at all.
    val draftCache = remember {
        if (userId > 0 && token.isNotBlank()) {
            MobileComposerDraftCache(
                providedStorage ?: MobileDraftPreferences(context),
                userId,
                MobileOverview.day(day),
                listOf(
                    if (fullPage) "full" else "sheet",
                    if (start != null && start != defaultRange.first) start else null,
                    if (end != null && end != defaultRange.second) end else null,
                    initialContent,
                    initialTags,
                    todoId,
                ).toString(),
                // The cache only serves the account that opened the dialog.
                { tokenManager.getToken() == token && tokenManager.getUser()?.id == userId },
            )
        } else {
            // With a null cache every draft call goes through ?. or the helpers, so editing works
            // without saving drafts.
            null
        }
    }
    // Keyed on the remembered cache, so it runs once when the dialog enters composition. The retry
    // button in the cache error dialog calls restore again.
    LaunchedEffect(draftCache) {
        restore(
            draftCache,
            token,
            startAt,
            endAt,
            content,
            tags,
            manualTags,
            rating,
            pickedImages,
            selectedTodoId,
            linkedTitle,
            clientId,
            pendingBody,
            attempted,
            timerMode,
            restored,
            cacheError,
        )
    }
    // value(...) is evaluated again on every recomposition. rememberUpdatedState therefore always
    // holds the latest snapshot, and the onDispose below saves the current edits rather than those
    // from the first composition.
    val latest = rememberUpdatedState(
        value(
            startAt,
            endAt,
            content,
            tags,
            rating,
            pickedImages,
            selectedTodoId,
            linkedTitle,
            clientId,
            pendingBody,
            timerMode,
        ),
    )
    // Any change to one of these keys restarts the effect and persists again. manualTags,
    // suppressedTags and clientId are not keys, so a change to only those triggers no write.
    LaunchedEffect(
        startAt.longValue,
        endAt.longValue,
        content.value,
        tags.value,
        rating.intValue,
        pickedImages.value,
        selectedTodoId.value,
        linkedTitle.value,
        pendingBody.value,
        timerMode.value,
    ) {
        // Once a cache error is set, writes stop until retry or discard clears it.
        if (cacheError.value == null) {
            persist(
                draftCache,
                tokenManager,
                token,
                finished,
                startAt,
                endAt,
                content,
                tags,
                rating,
                pickedImages,
                selectedTodoId,
                linkedTitle,
                clientId,
                pendingBody,
                timerMode,
                cacheError,
            )
        }
    }
    DisposableEffect(draftCache) {
        onDispose {
            // The final save is skipped after a finished save, while a cache error is pending, or
            // when the token no longer matches the one captured at opening.
            if (!finished.value && cacheError.value == null && tokenManager.getToken() == token) {
                draftCache?.write(latest.value)
            }
        }
    }

    // Any running operation or cache error locks the form. Photo and speech results are dropped
    // while locked, and the flag is passed on to save, the timer, recognition and the slots.
    val locked = busy.value || uploading.value || attempted.value || recognizing.value ||
        openRecordState.busy || cacheError.value != null

    // active is cleared before onDismiss, so live checks in coroutines that are still running see
    // the dialog as gone.
    MobileSocialAccountEffect {
        active.value = false
        onDismiss()
    }
    // The flag is also cleared whenever the dialog leaves composition for any other reason.
    DisposableEffect(Unit) {
        onDispose { active.value = false }
    }
    // Two separate try blocks let a failed quick-button load still reach the account load.
    // CancellationException is rethrown so that leaving composition cancels the coroutine instead
    // of being swallowed by the generic catch.
    LaunchedEffect(Unit) {
        try {
            val data = MobileLibraryRules.data(api.call("/quick-buttons"))
            // Results are applied only if the live check still passes after the network call
            // returns.
            if (live(token, tokenManager, active)) {
                quick.value = rows(data, "buttons")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Quick buttons are optional; the account tags below are still loaded.
        }
        try {
            val account = MobileLibraryAccount.parse(api.call("/auth/me"))
            if (live(token, tokenManager, active)) {
                // The choices are built from the loaded account together with the tags currently
                // applied.
                knownTags.value = MobileTaskTagRules.choices(account, emptyList(), tags.value)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Keep the locally known tags when the account can't be loaded.
        }
    }

    // At most 9 items can be picked. An empty result, which happens when the picker is backed out
    // of, changes nothing.
    val photoLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(9),
    ) { picked ->
        if (!live(token, tokenManager, active) || locked || picked.isEmpty()) return@rememberLauncherForActivityResult
        // uploading is set before the coroutine starts, so locked is already true for other inputs
        // while the upload is queued.
        uploading.value = true
        error.value = null
        scope.launch {
            // Images upload one after another inside map. The first failure ends the batch, and
            // nothing from the batch is appended.
            runCatching {
                picked.map { uri ->
                    val body = context.contentResolver.openInputStream(uri)?.use { input ->
                        input.readRecordImageOrNull()
                    } ?: kotlin.error("无法读取该图片")
                    api.uploadRecordImage(body.bytes, body.width, body.height, "image/webp")
                }
            }.onSuccess {
                // return@onSuccess only leaves the lambda, so the reset of uploading below still
                // runs.
                if (!live(token, tokenManager, active)) return@onSuccess
                pickedImages.value = pickedImages.value + it
            }.onFailure {
                if (!live(token, tokenManager, active)) return@onFailure
                if (it is CancellationException) throw it
                error.value = it.message ?: "图片上传失败"
            }
            // Reached after both success and failure, so the upload lock is always released.
            uploading.value = false
        }
    }

    val speechLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { activityResult ->
        if (!live(token, tokenManager, active) || locked) return@rememberLauncherForActivityResult
        // A cancelled or failed recognition leaves the text as it is.
        if (activityResult.resultCode != Activity.RESULT_OK) return@rememberLauncherForActivityResult
        val phrase = activityResult.data
            ?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            ?.firstOrNull()
            ?: return@rememberLauncherForActivityResult
        // The phrase is appended after a space, for example "lunch" plus "with team" gives "lunch
        // with team". Blank text takes the phrase alone. Either way the result goes through
        // changeText, the same path as typing.
        val current = content.value
        changeText(
            fullPage,
            content,
            parseError,
            startAt,
            knownTags,
            suppressedTags,
            manualTags,
            tags,
            endAt,
            if (current.isNotBlank()) "$current $phrase" else phrase,
        )
    }

    // Rebuilt on each recomposition. The message shown is the first non-null of: cache error,
    // action error, parse error, open-record error, then the restored-draft notice.
    val formState = MobileRecordFormState(
        content.value,
        startAt.longValue,
        endAt.longValue,
        tags.value,
        pickedImages.value,
        rating.intValue,
        linkedTitle.value,
        saving = busy.value || openRecordState.busy,
        uploading = uploading.value,
        error = cacheError.value ?: error.value ?: parseError.value ?: openRecordState.error
            ?: if (restored.value) "已恢复本机草稿" else null,
        inputLocked = attempted.value || recognizing.value || cacheError.value != null,
        saveLabel = if (attempted.value) "核对上次保存结果" else "保存",
        pendingRetry = pendingBody.value != null && !uploading.value,
    )

    // Only images are requested, not video.
    val addImage = {
        photoLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        Unit
    }
    // Removes by position, so with [a, b, c] and index 1 the list becomes [a, c].
    val removeImage = { index: Int ->
        pickedImages.value = pickedImages.value.filterIndexed { offset, _ -> offset != index }
        Unit
    }

    // The full-page variant turns off usePlatformDefaultWidth so the dialog can take the whole
    // screen width.
    if (fullPage) {
        Dialog(
            onDismissRequest = {
                close(
                    onDismiss, uploading, draftCache, tokenManager, token, finished, startAt, endAt, content, tags,
                    rating, pickedImages, selectedTodoId, linkedTitle, clientId, pendingBody, timerMode, cacheError,
                )
            },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            MobileInputResize()
            MobileRecordFormContent(
                formState,
                "记一笔",
                {
                    close(
                        onDismiss, uploading, draftCache, tokenManager, token, finished, startAt, endAt, content,
                        tags, rating, pickedImages, selectedTodoId, linkedTitle, clientId, pendingBody, timerMode,
                        cacheError,
                    )
                },
                { value ->
                    changeText(
                        fullPage, content, parseError, startAt, knownTags, suppressedTags, manualTags, tags, endAt,
                        value,
                    )
                },
                { startValue, endValue ->
                    startAt.longValue = startValue
                    // The time picker reports both bounds together, and both are written in the
                    // same callback.
                    endAt.longValue = endValue
                },
                { choosingTags.value = true },
                { linking.value = true },
                { value -> rating.intValue = value },
                addImage,
                removeImage,
                { index -> preview.value = index },
                {
                    // The final false marks an ordinary save. The gap variant below passes true.
                    save(
                        scope, token, tokenManager, active, busy, uploading, recognizing, cacheError, timerMode,
                        locked, draftCache, openRecordStore, content, finished, startAt, endAt, tags, rating,
                        pickedImages, selectedTodoId, linkedTitle, clientId, pendingBody, onSuccess, error, fullPage,
                        engine, gapEnd, knownTags, attempted, manualTags, suppressedTags, restored, parseError,
                        aiOriginal, false,
                    )
                },
                gapEnd = gapEnd,
                onSaveAndNext = if (gapEnd != null) {
                    {
                        // Offered only when gapEnd is set. Otherwise the slot receives null.
                        save(
                            scope, token, tokenManager, active, busy, uploading, recognizing, cacheError, timerMode,
                            locked, draftCache, openRecordStore, content, finished, startAt, endAt, tags, rating,
                            pickedImages, selectedTodoId, linkedTitle, clientId, pendingBody, onSuccess, error,
                            fullPage, engine, gapEnd, knownTags, attempted, manualTags, suppressedTags, restored,
                            parseError, aiOriginal, true,
                        )
                    }
                } else {
                    null
                },
            ) {
                MobileSupplementRecordFormContent(
                    providedAPI, locked, startAt, endAt, content, fullPage, parseError, knownTags, suppressedTags,
                    tags, manualTags,
                )(this)
            }
        }
    } else {
        // Skipping the partial state makes the sheet open fully expanded.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // The drag handle is empty and the insets are zero, so the sheet content draws its own top
        // area and handles its own padding.
        ModalBottomSheet(
            onDismissRequest = {
                close(
                    onDismiss, uploading, draftCache, tokenManager, token, finished, startAt, endAt, content, tags,
                    rating, pickedImages, selectedTodoId, linkedTitle, clientId, pendingBody, timerMode, cacheError,
                )
            },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = miniDp(44), topEnd = miniDp(44)),
            containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 1f),
            dragHandle = {},
            contentWindowInsets = { WindowInsets(0) },
        ) {
            // Compared with the full-page form, the sheet adds the timer toggle, timer start,
            // speech input, privacy notice, quick buttons and AI slot.
            MobileRecordSheetContent(
                formState,
                timerMode.value,
                { value -> timerMode.value = value },
                {
                    close(
                        onDismiss, uploading, draftCache, tokenManager, token, finished, startAt, endAt, content,
                        tags, rating, pickedImages, selectedTodoId, linkedTitle, clientId, pendingBody, timerMode,
                        cacheError,
                    )
                },
                { value ->
                    changeText(
                        fullPage, content, parseError, startAt, knownTags, suppressedTags, manualTags, tags, endAt,
                        value,
                    )
                },
                { startValue, endValue ->
                    startValue?.let { startAt.longValue = it }
                    endValue?.let { endAt.longValue = it }
                },
                { choosingTags.value = true },
                { linking.value = true },
                { value -> rating.intValue = value },
                addImage,
                removeImage,
                { index -> preview.value = index },
                {
                    save(
                        scope, token, tokenManager, active, busy, uploading, recognizing, cacheError, timerMode,
                        locked, draftCache, openRecordStore, content, finished, startAt, endAt, tags, rating,
                        pickedImages, selectedTodoId, linkedTitle, clientId, pendingBody, onSuccess, error, fullPage,
                        engine, gapEnd, knownTags, attempted, manualTags, suppressedTags, restored, parseError,
                        aiOriginal, false,
                    )
                },
                {
                    // Takes the same state as save plus onSuccess, so starting a timer also ends
                    // the dialog through the same success path.
                    startNow(
                        locked, draftCache, openRecordStore, token, tokenManager, active, content, finished, startAt,
                        endAt, tags, rating, pickedImages, selectedTodoId, linkedTitle, clientId, pendingBody,
                        timerMode, cacheError, onSuccess,
                    )
                },
                { voice(speechLauncher, error) },
                { privacy.value = true },
                !locked,
                if (attempted.value) "核对上次保存结果" else "保存记录",
                !recognizing.value && parseError.value == null,
                gapEnd,
                if (gapEnd != null) {
                    {
                        // Same gap save as in the full-page form, passing true as the final
                        // argument.
                        save(
                            scope, token, tokenManager, active, busy, uploading, recognizing, cacheError, timerMode,
                            locked, draftCache, openRecordStore, content, finished, startAt, endAt, tags, rating,
                            pickedImages, selectedTodoId, linkedTitle, clientId, pendingBody, onSuccess, error,
                            fullPage, engine, gapEnd, knownTags, attempted, manualTags, suppressedTags, restored,
                            parseError, aiOriginal, true,
                        )
                    }
                } else {
                    null
                },
                {
                    MobileSupplementRecordFormContent(
                        providedAPI, locked, startAt, endAt, content, fullPage, parseError, knownTags,
                        suppressedTags, tags, manualTags,
                    )(this)
                },
                {
                    // Quick buttons receive the rating and the tag lists, so one tap can change
                    // text, tags and rating together.
                    SupplementQuickSlot(
                        quick, locked, manualTags, suppressedTags, fullPage, content, parseError, startAt, knownTags,
                        tags, endAt, rating,
                    )
                },
                {
                    MobileSupplementDialogColumnContent(
                        confirmAI, locked, content, timerMode, recognizing, aiOriginal, fullPage, parseError,
                        startAt, knownTags, suppressedTags, tags, manualTags, endAt,
                    )(this)
                },
            )
        }
    }

    // Retry runs restore again. Discard clears the stored draft and the error, which unlocks the
    // form and lets persistence resume.
    if (cacheError.value != null) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(
                    onClick = {
                        restore(
                            draftCache, token, startAt, endAt, content, tags, manualTags, rating, pickedImages,
                            selectedTodoId, linkedTitle, clientId, pendingBody, attempted, timerMode, restored,
                            cacheError,
                        )
                    },
                ) { Text("重试") }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        draftCache?.clearCorrupt()
                        cacheError.value = null
                        restored.value = false
                    },
                ) { Text("丢弃草稿") }
            },
            title = { Text("本机草稿不可用") },
            text = { Text(cacheError.value ?: "") },
        )
    }

    // Confirming recomputes the tags that parsing would suggest, so deselected suggestions can be
    // remembered.
    if (choosingTags.value) {
        MobileTaskTagDialog(
            tags.value,
            knownTags.value,
            onDismiss = { choosingTags.value = false },
            onApply = { chosen: List<String> ->
                val parsed = runCatching {
                    // If parsing suggests [work, gym] and the user keeps [work], gym is added to
                    // suppressedTags. A parse failure yields an empty list, so nothing new is
                    // suppressed.
                    MobileRecordCaptureRules.parse(
                        content.value,
                        MobileOverview.day(startAt.longValue),
                        knownTags.value,
                    ).tags
                }.getOrDefault(emptyList())
                // Tags the text suggests but the user deselected stay suppressed.
                suppressedTags.value = suppressedTags.value + (parsed - chosen.toSet())
                manualTags.value = chosen
                tags.value = chosen
            },
            title = "标签",
        )
    }

    if (linking.value) {
        MobileRecordTodoPicker(
            selectedTodoId.value,
            MobileOverview.day(startAt.longValue),
            onDismiss = { linking.value = false },
            onTodoSelected = { id: Int? ->
                selectedTodoId.value = id
                if (id == null) {
                    linkedTitle.value = ""
                }
                linking.value = false
            },
            onSelectedTodo = { todo: Todo? ->
                if (todo != null && tags.value.isEmpty()) {
                    manualTags.value = todo.recordingTags
                    tags.value = manualTags.value
                }
            },
            onRecordTitle = { value: String ->
                linkedTitle.value = value
                if (content.value.isBlank()) {
                    content.value = value
                }
            },
        )
    }

    // The preview index is shown only while images exist. Closing the gallery resets it to null.
    preview.value?.let { index ->
        if (pickedImages.value.isNotEmpty()) {
            MobileImprintGallery(pickedImages.value, index, com.almevio.android.network.RetrofitClient.baseUrl.substringBefore("/api"), { preview.value = null })
        }
    }

    // A static notice. Both dismissing and confirming just clear the flag.
    if (privacy.value) {
        AlertDialog(
            onDismissRequest = { privacy.value = false },
            confirmButton = {
                TextButton(onClick = { privacy.value = false }) { Text("知道了") }
            },
            title = { Text("隐私说明") },
            text = { Text("记录内容仅自己可见。") },
        )
    }

    // Recognition starts only after confirmation. The confirm button hands recognize the state it
    // needs to rewrite the text, times and tags.
    if (confirmAI.value) {
        AlertDialog(
            onDismissRequest = { confirmAI.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        ParseVoiceAction(
                            locked, scope, confirmAI, token, tokenManager, active, content, recognizing, error, api,
                            knownTags, startAt, aiOriginal, endAt, manualTags, tags, parseError,
                        )()
                    },
                ) { Text("继续") }
            },
            dismissButton = {
                TextButton(onClick = { confirmAI.value = false }) { Text("取消") }
            },
            title = { Text("使用 AI 整理？") },
            text = { Text("将根据当前文字整理时间和标签。") },
        )
    }
}

/*
 * Helpers for a record composer built on Compose state holders: they snapshot the fields into a
 * MobileComposerDraft, write it to a draft cache, restore it into the states, and parse typed text
 * into tags and a time interval. Writes happen only while the record is unfinished, a cache exists
 * and the token still equals the baseline captured for this owner. close and startNow both save
 * through persist first. startNow then begins an open record and, once that reports back while
 * still live, marks the draft finished and clears it with the write receipt. Failures land in
 * errorState instead of being thrown.
 */

/**
 * Builds the draft by position from current values, so the argument order must match
 * MobileComposerDraft's constructor; several fields share a type, so a swap would still compile.
 */
internal fun value(
    startState: MutableLongState,
    endState: MutableLongState,
    textState: MutableState<String>,
    tagState: MutableState<List<String>>,
    ratingState: MutableIntState,
    imageState: MutableState<List<String>>,
    sourceState: MutableState<Int?>,
    projectState: MutableState<String>,
    intentState: MutableState<String>,
    bodyState: MutableState<JsonObject?>,
    timerState: MutableState<Boolean>,
): MobileComposerDraft =
    MobileComposerDraft(
        startState.longValue, endState.longValue, textState.value, tagState.value, ratingState.intValue,
        imageState.value, sourceState.value, projectState.value, intentState.value, bodyState.value, timerState.value,
    )

internal fun persist(
    cache: MobileComposerDraftCache?,
    manager: TokenManager,
    baseline: String,
    finishedState: MutableState<Boolean>,
    startState: MutableLongState,
    endState: MutableLongState,
    textState: MutableState<String>,
    tagState: MutableState<List<String>>,
    ratingState: MutableIntState,
    imageState: MutableState<List<String>>,
    sourceState: MutableState<Int?>,
    projectState: MutableState<String>,
    intentState: MutableState<String>,
    bodyState: MutableState<JsonObject?>,
    timerState: MutableState<Boolean>,
    errorState: MutableState<String?>,
): MobileComposerReceipt? {
    // Returns null without writing once the record is finished, when there is no cache, or after
    // the token has changed, so a screen left from an earlier session cannot overwrite the current
    // owner's draft.
    if (finishedState.value || cache == null || manager.token != baseline) return null
    return try {
        val receipt = cache.write(
            value(
                startState, endState, textState, tagState, ratingState,
                imageState, sourceState, projectState, intentState, bodyState, timerState,
            ),
        )
        // A successful write clears any earlier error message.
        errorState.value = null
        receipt
    } catch (e: Exception) {
        // On failure the message is kept and null is returned, which callers read as "not saved".
        errorState.value = e.message
        null
    }
}

internal fun restore(
    cache: MobileComposerDraftCache?,
    baseline: String,
    startState: MutableLongState,
    endState: MutableLongState,
    textState: MutableState<String>,
    tagState: MutableState<List<String>>,
    baseTagState: MutableState<List<String>>,
    ratingState: MutableIntState,
    imageState: MutableState<List<String>>,
    sourceState: MutableState<Int?>,
    projectState: MutableState<String>,
    intentState: MutableState<String>,
    bodyState: MutableState<JsonObject?>,
    pendingState: MutableState<Boolean>,
    timerState: MutableState<Boolean>,
    restoredState: MutableState<Boolean>,
    errorState: MutableState<String?>,
) {
    try {
        // With no cache or nothing stored, every state is left as it is, but errorState is still
        // cleared.
        val draft = cache?.read()?.value
        if (draft != null) {
            startState.longValue = draft.start
            endState.longValue = draft.end
            textState.value = draft.text
            tagState.value = draft.tags
            // baseTagState receives the same restored list as tagState.
            baseTagState.value = draft.tags
            ratingState.intValue = draft.rating
            imageState.value = draft.images
            sourceState.value = draft.todoId
            projectState.value = draft.linkedTitle
            intentState.value = draft.intent
            bodyState.value = draft.pendingBody
            // The pending flag is true exactly when a pending body was restored.
            pendingState.value = draft.pendingBody != null
            timerState.value = draft.timer
            restoredState.value = true
            // Bind the shared ledger to this owner and put the restored pending body back under its intent.
            MobileSupplementLedger.shared.use(baseline)
            // deepCopy gives the ledger its own JsonObject, so later edits through bodyState and
            // edits through the ledger do not reach each other.
            draft.pendingBody?.let { MobileSupplementLedger.shared.pending[draft.intent] = it.deepCopy() }
        }
        errorState.value = null
    } catch (e: Exception) {
        errorState.value = e.message
    }
}

internal fun close(
    onClose: () -> Unit,
    closingState: MutableState<Boolean>,
    cache: MobileComposerDraftCache?,
    manager: TokenManager,
    baseline: String,
    finishedState: MutableState<Boolean>,
    startState: MutableLongState,
    endState: MutableLongState,
    textState: MutableState<String>,
    tagState: MutableState<List<String>>,
    ratingState: MutableIntState,
    imageState: MutableState<List<String>>,
    sourceState: MutableState<Int?>,
    projectState: MutableState<String>,
    intentState: MutableState<String>,
    bodyState: MutableState<JsonObject?>,
    timerState: MutableState<Boolean>,
    errorState: MutableState<String?>,
) {
    // A second close while one is in progress does nothing. Otherwise the draft is saved before
    // onClose, and a failed save still lets the screen close.
    if (closingState.value) return
    persist(
        cache, manager, baseline, finishedState, startState, endState, textState, tagState, ratingState,
        imageState, sourceState, projectState, intentState, bodyState, timerState, errorState,
    )
    onClose()
}

/**
 * Both the live flag and an unchanged token are required.
 */
internal fun live(baseline: String, manager: TokenManager, liveState: MutableState<Boolean>): Boolean =
    liveState.value && baseline == manager.token

internal fun changeText(
    skipParse: Boolean,
    textState: MutableState<String>,
    parseErrorState: MutableState<String?>,
    dayStartState: MutableLongState,
    knownTagsState: MutableState<List<String>>,
    selectedTagsState: MutableState<Set<String>>,
    prefillTagsState: MutableState<List<String>>,
    tagState: MutableState<List<String>>,
    endState: MutableLongState,
    value: String,
) {
    // The text is stored even when parsing is skipped or fails.
    textState.value = value
    if (skipParse) {
        parseErrorState.value = null
        return
    }
    // Parsing errors become a message. A failed parse leaves the tags and times from the last good
    // parse.
    val parsed = runCatching {
        MobileRecordCaptureRules.parse(value, MobileOverview.day(dayStartState.longValue), knownTagsState.value)
    }
    parseErrorState.value = parsed.exceptionOrNull()?.message
    val capture = parsed.getOrNull() ?: return
    // Selected tags shrink to those still found by the parse. For example, selected {a, b} and
    // parsed tags [b, c] give selected {b} and tags normalize(prefill + [c]).
    selectedTagsState.value = selectedTagsState.value.intersect(capture.tags.toSet())
    tagState.value = MobileTaskTagRules.normalize(
        prefillTagsState.value + capture.tags.filterNot(selectedTagsState.value::contains),
    )
    // The interval's first value goes to dayStartState and its second to endState. With no
    // interval, both keep their values.
    capture.interval?.let { interval ->
        dayStartState.longValue = interval.first
        endState.longValue = interval.second
    }
}

internal fun voice(launcher: ManagedActivityResultLauncher<Intent, ActivityResult>, errorState: MutableState<String?>) {
    try {
        launcher.launch(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN")
                .putExtra(RecognizerIntent.EXTRA_PROMPT, "说一说做了什么"),
        )
    } catch (e: Exception) {
        // If the launch throws, for example when no system recognizer exists, a fixed message is
        // shown and typing still works.
        errorState.value = "这台手机暂未提供系统语音识别，可继续手动输入。"
    }
}

internal fun startNow(
    saving: Boolean,
    cache: MobileComposerDraftCache?,
    opener: MobileOpenRecordStore,
    baseline: String,
    manager: TokenManager,
    liveState: MutableState<Boolean>,
    textState: MutableState<String>,
    finishedState: MutableState<Boolean>,
    startState: MutableLongState,
    endState: MutableLongState,
    tagState: MutableState<List<String>>,
    ratingState: MutableIntState,
    imageState: MutableState<List<String>>,
    sourceState: MutableState<Int?>,
    projectState: MutableState<String>,
    intentState: MutableState<String>,
    bodyState: MutableState<JsonObject?>,
    timerState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    onSuccess: () -> Unit,
) {
    // Needs a live owner, no save in progress and non-blank text.
    if (!live(baseline, manager, liveState) || saving || textState.value.isBlank()) return
    val receipt = persist(
        cache, manager, baseline, finishedState, startState, endState, textState, tagState, ratingState,
        imageState, sourceState, projectState, intentState, bodyState, timerState, errorState,
    )
    // Do not start a timer when the draft could not be saved.
    if (cache != null && receipt == null) return
    opener.begin(
        textState.value + tagState.value.joinToString("") { " #$it" },
        sourceState.value,
        sourceState.value?.let { MobileOverview.day(startState.longValue) },
        tagState.value,
    ) {
        // Liveness is checked again because the token or screen may change before begin calls
        // back.
        if (live(baseline, manager, liveState)) {
            // Mark success before removing the draft.
            finishedState.value = true
            // The receipt from this write is passed to clear. Without a cache nothing is cleared.
            cache?.clear(receipt)
            onSuccess()
        }
    }
}

/*
 * Guards and then saves one supplement record, reading and writing the dialog's Compose state
 * holders directly. In timer mode it hands off to startNow. Otherwise it marks a save in flight,
 * builds or reuses a pending JSON body, stores the draft through persist, and submits the body to
 * the engine inside a read fence. On success it clears the draft and either finishes through
 * onSuccess or resets the fields for the next gap slice. On failure it restores the pending body
 * from the shared ledger, keyed by submitIntent, and persists again.
 */

// Save routine of the mobile supplement dialog: it checks the draft, persists it,
// and runs the saving coroutine.
internal fun save(
    scope: CoroutineScope,
    owner: String,
    manager: TokenManager,
    isActiveRef: MutableState<Boolean>,
    saveInFlight: MutableState<Boolean>,
    isSaving: MutableState<Boolean>,
    isDirtyRef: MutableState<Boolean>,
    cacheError: MutableState<String?>,
    timerMode: MutableState<Boolean>,
    startTimed: Boolean,
    cache: MobileComposerDraftCache?,
    store: MobileOpenRecordStore,
    noteText: MutableState<String>,
    isFinishedEditing: MutableState<Boolean>,
    fromMs: MutableLongState,
    toMs: MutableLongState,
    tags: MutableState<List<String>>,
    rating: MutableIntState,
    images: MutableState<List<String>>,
    linkedTodoId: MutableState<Int?>,
    linkedTitle: MutableState<String>,
    submitIntent: MutableState<String>,
    pendingBody: MutableState<JsonObject?>,
    onSuccess: () -> Unit,
    saveErrorText: MutableState<String?>,
    fullPage: Boolean,
    engine: MobileSupplementEngine,
    gapEnd: Long?,
    allKnownTags: MutableState<List<String>>,
    pendingBodyExists: MutableState<Boolean>,
    manualTags: MutableState<List<String>>,
    suppressedTags: MutableState<Set<String>>,
    restored: MutableState<Boolean>,
    parseWarning: MutableState<String?>,
    aiContent: MutableState<String?>,
    sliceContinuation: Boolean
) {
    // The call does nothing unless the live check passes, no save is running, the draft is not
    // dirty and there is no cache error.
    if (live(owner, manager, isActiveRef) && !saveInFlight.value && !isSaving.value && !isDirtyRef.value && cacheError.value == null) {
        if (timerMode.value) {
            startNow(startTimed, cache, store, owner, manager, isActiveRef, noteText, isFinishedEditing, fromMs, toMs, tags, rating, images, linkedTodoId, linkedTitle, submitIntent, pendingBody, timerMode, cacheError, onSuccess)
            return
        }
        // This is set before launching, so a second call that arrives before the coroutine runs
        // fails the guard above and returns.
        saveInFlight.value = true
        saveErrorText.value = null
        scope.launch {
            try {
                // In full-page mode the trimmed note is used as is. Otherwise the note is parsed
                // against the day of fromMs and the known tags, and only the parsed content is
                // kept.
                val content = if (fullPage) noteText.value.trim() else MobileRecordCaptureRules.parse(
                    noteText.value,
                    MobileOverview.day(fromMs.longValue),
                    allKnownTags.value,
                ).content
                // An existing pendingBody, such as one restored after a failure, is reused
                // unchanged, so a retry submits that body and does not rebuild it from the edited
                // fields.
                val body = pendingBody.value ?: MobileSupplementRules.body(
                    start = fromMs.longValue,
                    end = toMs.longValue,
                    content = content,
                    tags = tags.value,
                    rating = rating.intValue,
                    images = images.value,
                    todoId = linkedTodoId.value,
                )
                // The state gets a Gson deep copy, so it does not share the JsonObject instance
                // that is passed to the engine.
                pendingBody.value = body.deepCopy()
                pendingBodyExists.value = true
                val receipt = persist(cache, manager, owner, isFinishedEditing, fromMs, toMs, noteText, tags, rating, images, linkedTodoId, linkedTitle, submitIntent, pendingBody, timerMode, cacheError)
                // With a draft cache, nothing is submitted unless the draft was stored first.
                check(cache == null || receipt != null) { "草稿尚未保存，不会提交" }
                pendingBodyExists.value = true
                // end sits in the finally block, so every begin is paired with an end even when
                // engine.save throws.
                MobileRecordReadFence.begin()
                try {
                    engine.save(body, submitIntent.value)
                } finally {
                    MobileRecordReadFence.end()
                }
                // The live check runs again after submission. If it fails, the draft, the pending
                // body and the fields are all left untouched.
                if (live(owner, manager, isActiveRef)) {
                    cache?.clear(receipt)
                    pendingBody.value = null
                    pendingBodyExists.value = false
                    MobileRecordEvents.changed()
                    // In relay mode the dialog stays open for the next slice of the gap.
                    val nextWindow = if (sliceContinuation) {
                        // The next window starts at the just-saved toMs. A null result ends the
                        // relay and closes as a normal save.
                        MobileGapSliceRules.nextRelayWindow(savedEndMs = toMs.longValue, gapEndMs = gapEnd)
                    } else {
                        null
                    }
                    if (nextWindow == null) {
                        isFinishedEditing.value = true
                        onSuccess()
                    } else {
                        fromMs.longValue = nextWindow.first
                        toMs.longValue = nextWindow.second
                        noteText.value = ""
                        tags.value = emptyList()
                        manualTags.value = emptyList()
                        suppressedTags.value = emptySet()
                        rating.intValue = 0
                        images.value = emptyList()
                        linkedTodoId.value = null
                        linkedTitle.value = ""
                        // The next slice gets a new submitIntent, which is the key that
                        // engine.save receives and the ledger is searched by after a failure.
                        submitIntent.value = UUID.randomUUID().toString()
                        restored.value = false
                        parseWarning.value = null
                        aiContent.value = null
                    }
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown so it is not reported as a save error. The finally
                // block still runs.
                throw error
            } catch (error: Exception) {
                if (live(owner, manager, isActiveRef)) {
                    saveErrorText.value = error.message ?: "保存未确认，请核对时间轴"
                    // After a failure, the ledger entry for this submitIntent decides what happens
                    // next. If there is none, pendingBody becomes null and the next save rebuilds
                    // the body from the fields.
                    pendingBodyExists.value = MobileSupplementLedger.shared.pending.containsKey(submitIntent.value)
                    pendingBody.value = MobileSupplementLedger.shared.pending[submitIntent.value]?.deepCopy()
                    persist(cache, manager, owner, isFinishedEditing, fromMs, toMs, noteText, tags, rating, images, linkedTodoId, linkedTitle, submitIntent, pendingBody, timerMode, cacheError)
                }
            } finally {
                if (live(owner, manager, isActiveRef)) saveInFlight.value = false
            }
        }
    }
}

/*
 * Each function either returns a State holder's current value or stores a callback's argument into
 * a MutableState, MutableLongState or MutableIntState, so a dialog callback only needs the holder
 * and the new value. Writing a holder notifies Compose, which recomposes whatever read it. No
 * argument is checked or transformed, so empty strings, empty lists and null replace the previous
 * value as they are.
 */

// Helpers that the dialog's callbacks use to read and write Compose state holders.

private fun mobileSupplementDialogLambda5(state: State<MobileOpenRecordState>) = state.value

/**
 * longValue keeps the primitive Long unboxed; 0L is stored like any other value.
 */
fun mobileSupplementDialogLambda9(state: MutableLongState, it: Long) {
    state.longValue = it
}

fun mobileSupplementDialogLambda12(state: MutableLongState, it: Long) {
    state.longValue = it
}

fun mobileSupplementDialogLambda15(state: MutableState<String>, it: String) {
    state.value = it
}

fun mobileSupplementDialogLambda18(
    state: MutableState<List<String>>,
    value: List<String>,
) {
    state.value = value
}

fun mobileSupplementDialogLambda21(
    state: MutableState<List<String>>,
    it: List<String>,
) {
    state.value = it
}

fun mobileSupplementDialogLambda24(state: MutableState<Set<String>>, it: Set<String>) {
    state.value = it
}

/**
 * intValue keeps the Int unboxed, unlike the MutableState<Int?> setters, which also accept null.
 */
fun mobileSupplementDialogLambda27(state: MutableIntState, it: Int) {
    state.intValue = it
}

fun mobileSupplementDialogLambda30(state: MutableState<List<String>>, it: List<String>) {
    state.value = it
}

/**
 * A null argument clears the stored Int, and readers then see null.
 */
private fun mobileSupplementDialogLambda33(state: MutableState<Int?>, it: Int?) {
    state.value = it
}

private fun mobileSupplementDialogLambda37(state: MutableState<String>, it: String) {
    state.value = it
}

private fun mobileSupplementDialogLambda40(
    state: MutableState<List<String>>,
    it: List<String>,
) {
    state.value = it
}

private fun mobileSupplementDialogLambda43(
    state: MutableState<List<JsonObject>>,
    it: List<JsonObject>,
) {
    state.value = it
}

fun mobileSupplementDialogLambda67(state: MutableState<Int?>, it: Int?) {
    state.value = it
}

fun mobileSupplementDialogLambda70(state: MutableState<String>, it: String) {
    state.value = it
}

fun mobileSupplementDialogLambda73(state: MutableState<String>, it: String) {
    state.value = it
}

fun mobileSupplementDialogLambda82(state: MutableState<String>, it: String) {
    state.value = it
}

private fun mobileSupplementDialogLambda88(state: MutableState<String>, it: String) {
    state.value = it
}

/**
 * The JsonObject reference itself is stored, so changing that object's fields later does not by
 * itself notify Compose.
 */
private fun mobileSupplementDialogLambda91(state: MutableState<JsonObject>, it: JsonObject) {
    state.value = it
}

fun mobileSupplementDialogLambda97(state: MutableState<String>, it: String) {
    state.value = it
}

/**
 * When called during composition, this read subscribes the caller to later draft changes.
 */
fun mobileSupplementDialogLambda108(state: State<MobileComposerDraft>) = state.value
