/*
 * Carries out a confirmed tag optimization. It sends a move request built from the pending action
 * and its merge preview. When the server confirms, it records the action as applied, clears the
 * pending selection and notifies library listeners. The shared busy flag is set before the
 * coroutine starts and cleared in finally, so the button label follows the request. Any failure is
 * shown as a toast.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConfirmTagActionClick(
    private val tokens: TokenManager,
    private val scope: CoroutineScope,
    private val actionBusy: MutableState<Boolean>,
    private val confirmAct: TagCoachAction,
    private val confirmPrev: MobileTagChronicleRules.MergePreview,
    private val onTagsUpdated: () -> Unit,
    private val context: Context,
    private val pendingMergeMode: MutableState<Boolean>,
    private val appliedActionKeys: MutableState<Set<String>>,
    private val pendingAction: MutableState<TagCoachAction?>,
    private val pendingPreview: MutableState<MobileTagChronicleRules.MergePreview?>,
) : () -> Unit {
    override fun invoke() {
        val token = tokens.token
        // With no stored token, nothing is sent and the busy flag is left unchanged.
        if (token.isBlank()) return
        actionBusy.value = true
        scope.launch {
            try {
                val library = MobileNoticeRequests.library(token)
                // Merge mode is read when the request is built inside the coroutine, not when the
                // preview was made.
                val moveBody =
                    MobileTagAdvisorRules.moveBody(
                        action = confirmAct,
                        dryRun = false,
                        preview = confirmPrev,
                        mergeOverride = pendingMergeMode.value,
                    )
                val response = library.put("users/tags/move", moveBody)
                // A success status with an empty body counts as a failure and goes to the error
                // branch.
                if (response.isSuccessful && response.body() != null) {
                    MobileTagChronicleRules.verifyExecuted(response.body()!!)
                    // Because the keys are a set, confirming the same action again adds no
                    // duplicate key.
                    appliedActionKeys.value = appliedActionKeys.value + confirmAct.uniqueKey
                    pendingAction.value = null
                    pendingPreview.value = null
                    MobileLibraryEvents.changed()
                    onTagsUpdated()
                    Toast.makeText(context, "已一键优化为「${confirmAct.newPath}」", Toast.LENGTH_SHORT).show()
                } else {
                    val errBody = runCatching { response.errorBody()?.string() }.getOrNull()
                    throw IllegalStateException(
                        MobileAiTagRules.extractErrorMessage(errBody, "优化执行未确认，请刷新重试"),
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the scope can stop the coroutine. Only other errors
                // become toasts.
                throw e
            } catch (e: Exception) {
                Toast.makeText(context, e.message ?: "优化失败，请稍后重试", Toast.LENGTH_SHORT).show()
            } finally {
                actionBusy.value = false
            }
        }
    }
}
