/*
 * Sends the composer text to the /ai/parse-voice endpoint and, on a valid answer, replaces the
 * text, time range and tags while keeping the sent text in aiOriginal. Liveness and the lock are
 * checked synchronously before the call. The recognizing flag is then raised and the request runs
 * in a coroutine on the given scope. Every failure, including the validation checks, becomes a
 * message in error.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.utils.TokenManager

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ParseVoiceAction(
    private val locked: Boolean,
    private val scope: CoroutineScope,
    private val confirmAI: MutableState<Boolean>,
    private val owner: String,
    private val tokens: TokenManager,
    private val active: MutableState<Boolean>,
    private val text: MutableState<String>,
    private val recognizing: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val remote: MobileLibraryAPI,
    private val known: MutableState<List<String>>,
    private val from: MutableLongState,
    private val aiOriginal: MutableState<String?>,
    private val to: MutableLongState,
    private val manualTags: MutableState<List<String>>,
    private val tags: MutableState<List<String>>,
    private val parseError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The AI confirmation is reset even when the call is refused just below.
        setConfirmAI(confirmAI, false)
        if (!tokens.isLive(owner, active) || locked) return
        // Captured before launching, so the request and aiOriginal use the same text even if the
        // user edits it during the call.
        val original = getText(text)
        setRecognizing(recognizing, true)
        setError(error, null)
        scope.launch {
            try {
                val body = obj(
                    "voiceText" to original,
                    "currentTime" to MobileTimerEngine.iso(System.currentTimeMillis()),
                    "userTags" to getKnownTags(known),
                )
                val data = MobileLibraryRules.data(
                    remote.call("/ai/parse-voice", "POST", body) as JsonObject,
                )
                val content = text(data, "content").trim()
                // error() throws IllegalStateException with this message, and the generic catch
                // below shows that message to the user.
                if (content.isEmpty()) error("识别结果为空，请手动填写")
                val startText = text(data, "startTime")
                val endText = text(data, "endTime")
                // When both texts contain 'T', they are read as full timestamps. Otherwise both
                // are passed to MobileRecordTimeRules.range, anchored on the day of the current
                // from value.
                val interval =
                    if (startText.contains('T') && endText.contains('T')) {
                        (MobileOverview.timestamp(startText) ?: error("开始时间无效")) to
                            (MobileOverview.timestamp(endText) ?: error("结束时间无效"))
                    } else {
                        MobileRecordTimeRules.range(
                            MobileOverview.day(getFrom(from)),
                            startText,
                            endText,
                        )
                    }
                // Rejects zero-length and reversed ranges, e.g. an end equal to the start.
                if (interval.second <= interval.first) error("识别时间无效")
                // The owner may have gone inactive while the request was suspended. In that case
                // the results are dropped instead of being written into stale state.
                if (!tokens.isLive(owner, active)) return@launch
                setAiOriginal(aiOriginal, original)
                setText(text, content)
                setFrom(from, interval.first)
                setTo(to, interval.second)
                setManualTags(
                    manualTags,
                    MobileTaskTagRules.normalize(getManualTags(manualTags) + strings(data, "tags")),
                )
                // tags is copied from manualTags after the merge, so both hold the same normalized
                // list.
                setTags(tags, getManualTags(manualTags))
                setParseError(parseError, null)
            } catch (cancelled: CancellationException) {
                // 取消不作为识别错误显示
                throw cancelled
            } catch (failure: Exception) {
                if (tokens.isLive(owner, active)) {
                    setError(
                        error,
                        failure.message ?: "智能识别未完成，原文已保留",
                    )
                }
            } finally {
                // As with the error message, the flag is only lowered while the owner is still
                // live.
                if (tokens.isLive(owner, active)) setRecognizing(recognizing, false)
            }
        }
    }
}
