/*
 * Holds the state of one day's entry, its drafts, its image attachments and its history list, and
 * decides the order of loads and writes against it. Each public action first checks that the
 * stored owner still matches the live token and that no write or upload is running. It then stamps
 * a fresh generation or mutation id, cancels the running day load, marks the state busy and hands
 * the captured state and stamp to a suspending helper. Image selection lives in a separate holder,
 * and its fields are copied into the state by syncImages.
 */
package com.almevio.android.ui.workspace

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.utils.TokenManager

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/** 单天落笔状态与写入次序编排者。 */
class MobileImprintViewModel(application: Application) : AndroidViewModel(application) {
    internal val tokens = TokenManager(application)
    internal val _state = MutableStateFlow(MobileImprintState())
    val state = _state.asStateFlow()
    /**
     * Token seen at the last load. A mismatch with the live token means the account changed, and
     * load then resets all state.
     */
    private var owner = tokens.token
    internal val images = MobileImprintImages()
    /**
     * The lambda reads the token at call time instead of keeping a copy.
     */
    internal val engine = MobileImprintEngine(MobileImprintViewModelEngine(this)) { tokens.token }
    /**
     * Raised by every load that passes its guards. The value is handed to loadDay and loadHistory.
     */
    internal var generation = 0
    private var job: Job? = null
    private var historyJob: Job? = null
    /**
     * Id of the newest write. Each write action sets it, and an account change clears it.
     */
    internal var mutation: UUID? = null

    fun draft(value: String) = draftFor(_state.value.day, owner, value)

    /**
     * Ignored if the account changed since capture, during a write, or for an invalid day. Drafts
     * are keyed by day and capped at 5000 characters, so a 6000-character paste keeps its first
     * 5000.
     */
    fun draftFor(day: String, capturedOwner: String, value: String) {
        if (owner != tokens.token || owner != capturedOwner || _state.value.busy ||
            !MobileTodoEditorRules.validDay(day)) return
        _state.value = _state.value.copy(drafts = _state.value.drafts + (day to value.take(5000)))
    }

    fun sendFor(day: String, capturedOwner: String) {
        // Sends only while the captured day is still shown and the token is unchanged; send then
        // applies its own guards.
        if (day == _state.value.day && capturedOwner == tokens.token) send()
    }

    /**
     * Copies the image holder's list and upload flag into the state. Call it after every change to
     * images.
     */
    internal fun syncImages() {
        _state.value = _state.value.copy(
            draftImages = images.current,
            uploading = images.uploading
        )
    }

    fun captureImages(): MobileImprintImages.Context? {
        val captured = images.context ?: return null
        // Gives out the context only while the day is loaded, idle, not uploading and owned by the
        // current account, so a later picker result can be matched against it.
        return captured.takeIf {
            val current = _state.value
            current.loaded && !current.busy && !current.uploading && it.owner == tokens.token
        }
    }

    fun removeImage(index: Int) {
        if (_state.value.busy) return
        images.remove(index)
        syncImages()
    }

    fun cancelImages() {
        images.cancel()
        syncImages()
    }

    fun uploadImages(uris: List<Uri>, captured: MobileImprintImages.Context) {
        // Drops stale picker results: the context must still be the active one and belong to the
        // current account.
        if (uris.isEmpty() || _state.value.busy || !_state.value.loaded || captured != images.context || captured.owner != tokens.token) return
        val batch = images.begin(captured, uris.size, tokens.token)
        // A null batch means the holder refused the selection; the message names a limit of 9
        // images.
        if (batch == null) {
            _state.value = _state.value.copy(error = "最多添加 9 张图片，请减少选择后重试。")
            return
        }
        _state.value = _state.value.copy(error = null)
        syncImages()
        viewModelScope.launch { uploadMobileImprintImages(this@MobileImprintViewModel, uris, batch) }
    }

    internal fun imagePart(uri: Uri): MultipartBody.Part {
        val resolver = getApplication<Application>().contentResolver
        // Reads the whole stream into memory. If the stream is null, an exception is thrown.
        var bytes = resolver.openInputStream(uri)
            ?.use(InputStream::readBytes) ?: error("无法读取图片")
        var type = resolver.getType(uri).orEmpty().lowercase(Locale.ROOT)
        val extensions = mapOf(
            "image/jpeg" to "jpg",
            "image/jpg" to "jpg",
            "image/png" to "png",
            "image/gif" to "gif",
            "image/webp" to "webp"
        )
        // Missing or unlisted MIME types are decoded and re-encoded as JPEG at quality 85, so the
        // extension lookup below finds an entry. The bitmap is recycled even if compression fails.
        if (type !in extensions) {
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: error("图片格式无法识别")
            bytes = try {
                ByteArrayOutputStream().also {
                    check(bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it))
                }.toByteArray()
            } finally { bitmap.recycle() }
            type = "image/jpeg"
        }
        // The cap is checked after any re-encoding: 52,428,800 bytes passes, and one more byte
        // throws.
        check(bytes.size <= 50 * 1024 * 1024) { "图片过大" }
        val body = bytes.toRequestBody(type.toMediaTypeOrNull())
        return MultipartBody.Part.createFormData(
            "image",
            "imprint-${UUID.randomUUID()}.${extensions[type]}",
            body
        )
    }

    fun load(day: String = _state.value.day) {
        val active = tokens.token
        // An account switch wipes the state, the pending mutation and the image selection before
        // any reload.
        if (owner != active) {
            _state.value = MobileImprintState()
            owner = active
            mutation = null
            images.select(day, active)
            syncImages()
        }
        // Refuses to load during a write or upload, without a token, or for an invalid day.
        if (_state.value.busy || _state.value.uploading || active.isBlank() || !MobileTodoEditorRules.validDay(day)) return
        // Cancels both the day load and the history load before raising the generation.
        job?.cancel(); historyJob?.cancel(); val current = ++generation
        // Days after today are clamped to today by string order.
        val target = minOf(day, MobileWorkspaceRules.today())
        // The history cursor starts six days after the start of the week that holds the target,
        // but never later than today.
        val calendarStart = minOf(MobileWorkspaceRules.today(), MobileWorkspaceRules.addDays(MobileOverview.day(MobileOverview.week(MobileRecordTimeRules.bounds(target).first).start), 6))
        // The first window spans 90 days, from 89 days before the target through the target.
        val historyStart = MobileWorkspaceRules.addDays(target, -89)
        images.select(target, active)
        _state.value = _state.value.copy(
            day = target,
            loaded = false,
            error = null,
            reviews = emptyList(),
            historyCursor = calendarStart,
            historyLimit = 30,
            historyLoading = true,
            historyError = null
        )
        syncImages()
        job = viewModelScope.launch { loadMobileImprint(active, this@MobileImprintViewModel, current, historyStart, calendarStart, target) }
    }

    fun moreHistory() {
        val current = _state.value
        val active = tokens.token
        if (owner != active || active.isBlank() || current.busy || current.uploading || current.historyLoading || !current.loaded) return
        // If the cards already built exceed the visible limit, 30 more are shown without a
        // request.
        if (MobileImprintHistoryRules.cards(current.reviews, current.summaries, current.day).size > current.historyLimit) {
            _state.value = current.copy(historyLimit = current.historyLimit + 30)
            return
        }
        val cursor = current.historyCursor ?: return
        // The lower bound is the account's creation day, taken as its first 10 characters, or a
        // fixed fallback when that is missing or invalid.
        val account = tokens.user?.createdAt?.take(10)?.takeIf { MobileTodoEditorRules.validDay(it) } ?: "1000-01-01"
        if (cursor < account) {
            _state.value = current.copy(historyCursor = null)
            return
        }
        // Each page spans up to 90 days ending at the cursor, but never reaches before the account
        // day.
        val from = maxOf(MobileWorkspaceRules.addDays(cursor, -89), account)
        val currentMutation = generation
        _state.value = current.copy(historyLoading = true, historyError = null)
        historyJob = viewModelScope.launch {
            moreMobileImprintHistory(active, from, cursor, this@MobileImprintViewModel, currentMutation, account, current)
        }
    }

    fun send() {
        val current = _state.value
        val active = tokens.token
        // Sends only when there is text or at least one image.
        if (owner != active || active.isBlank() || !current.loaded || current.busy || current.uploading || (current.draft.isBlank() && current.draftImages.isEmpty())) return
        val pending = UUID.randomUUID()
        // The new id marks this as the newest write, and the running day load is cancelled.
        mutation = pending
        job?.cancel()
        _state.value = current.copy(busy = true, error = null)
        viewModelScope.launch { sendMobileImprint(this@MobileImprintViewModel, current, active, pending) }
    }

    fun theme(title: String, level: Int) {
        val current = _state.value
        val active = tokens.token
        if (owner != active || !current.loaded || current.busy || current.uploading) return
        val cleanTitle = title.take(40).trim()
        // An empty title is allowed only with level 0. The title is cut to 40 characters before
        // trimming.
        if (cleanTitle.isEmpty() && level != 0) {
            _state.value = current.copy(error = "先给这一天起个名字，再选择等级。")
            return
        }
        val pending = UUID.randomUUID()
        mutation = pending
        job?.cancel()
        _state.value = current.copy(busy = true, error = null)
        viewModelScope.launch { themeMobileImprint(this@MobileImprintViewModel, active, pending, current, cleanTitle, level) }
    }

    fun replaceHtml(html: String, original: String, onSuccess: () -> Unit) {
        val current = _state.value
        val active = tokens.token
        if (owner != active || !current.loaded || current.busy || current.uploading) return
        // Blank HTML is rejected here; clearing a day has to go through delete.
        if (html.isBlank()) {
            _state.value = current.copy(error = "内容为空，没有保存。需要清空请使用删除。")
            return
        }
        val pending = UUID.randomUUID()
        mutation = pending
        job?.cancel()
        _state.value = current.copy(busy = true, error = null)
        viewModelScope.launch { runReplaceHtml(original, active, pending, current, html, onSuccess) }
    }

    fun replace(text: String, original: String, onSuccess: () -> Unit) {
        val current = _state.value
        val active = tokens.token
        // Plain-text replacement runs only when MobileImprintRules.simple accepts the original.
        if (owner != active || !current.loaded || current.busy || current.uploading || !MobileImprintRules.simple(original)) return
        val pending = UUID.randomUUID()
        mutation = pending
        job?.cancel()
        _state.value = current.copy(busy = true, error = null)
        viewModelScope.launch { runReplace(original, active, pending, current, text, onSuccess) }
    }

    fun delete(day: String, onSuccess: () -> Unit = {}) {
        // Unlike the other writes, this one does not need the day to be loaded, and it takes the
        // day explicitly.
        val active = tokens.token
        if (owner != active || active.isBlank() || _state.value.busy || _state.value.uploading) return
        val pending = UUID.randomUUID()
        mutation = pending
        job?.cancel()
        _state.value = _state.value.copy(busy = true, error = null)
        viewModelScope.launch { deleteDailyReview(active, pending, onSuccess, day) }
    }
}
