/*
 * Checks the typed question, then posts it with the stored token to ai/tags/ask in a coroutine on
 * the given scope, writing the outcome into shared Compose states. askLoading brackets the
 * request, askError carries validation, server or network messages, and askResult receives the
 * parsed reply.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MobileTagAdvisorAskAction(
    private val tokens: TokenManager,
    private val scope: CoroutineScope,
    private val askInput: MutableState<String>,
    private val askError: MutableState<String?>,
    private val askLoading: MutableState<Boolean>,
    private val onDismiss: () -> Unit,
    private val onMembership: () -> Unit,
    private val existingTags: List<String>,
    private val askResult: MutableState<TagAskResult?>,
) : () -> Unit {
    override fun invoke() {
        val question = askInput.value.trim()
        // Length is measured after trimming, so "  ab " counts as 2 and is rejected without any
        // request.
        if (question.length < 3) {
            askError.value = "请至少输入 3 个字描述你的归类问题"
        } else {
            val token = tokens.getToken()
            // With a blank token nothing is sent and no state changes.
            if (token.isNotBlank()) {
                askLoading.value = true
                askError.value = null
                scope.launch {
                    try {
                        val remote = MobileNoticeRequests.library(token)
                        val res = remote.post("ai/tags/ask", JsonObject().apply { addProperty("question", question) })
                        if (res.isSuccessful) {
                            askResult.value = MobileTagAdvisorRules.parseAskResult(res.body()!!, existingTags)
                        } else {
                            val errorText = runCatching { res.errorBody()?.string() }.getOrNull()
                            when {
                                // A 403 closes the dialog first, then calls onMembership; other
                                // failures show the message extractErrorMessage finds in the error
                                // body, or the fallback text.
                                res.code() == 403 -> {
                                    onDismiss()
                                    onMembership()
                                }
                                else -> askError.value = MobileAiTagRules.extractErrorMessage(errorText, "归类问答暂不可用，请稍后重试")
                            }
                        }
                    } catch (error: CancellationException) {
                        // Rethrown so cancelling the scope stops the coroutine instead of showing
                        // the network message.
                        throw error
                    } catch (_: Exception) {
                        askError.value = "网络波动，请稍后重试"
                    } finally {
                        // Runs on success, failure and cancellation, so the button never stays in
                        // its loading state.
                        askLoading.value = false
                    }
                }
            }
        }
    }
}
