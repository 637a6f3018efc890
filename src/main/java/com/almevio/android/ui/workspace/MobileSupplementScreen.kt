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
import android.speech.RecognizerIntent
import androidx.activity.compose.rememberLauncherForActivityResult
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
