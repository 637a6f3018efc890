/*
 * Handles a tap on one coach suggestion by asking the server for a dry-run preview of the tag move
 * before anything is applied, sending non-members to the membership flow instead. A successful
 * preview is written into shared pending-state holders. Failures show as a short toast, and
 * actionBusy keeps taps to one request at a time.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CoachActionClick(
    private val onDismiss: () -> Unit,
    private val onMembership: () -> Unit,
    private val tokens: TokenManager,
    private val scope: CoroutineScope,
    private val isEffectiveMember: MutableState<Boolean>,
    private val actionBusy: MutableState<Boolean>,
    private val act: TagCoachAction,
    private val context: Context,
    private val pendingAction: MutableState<TagCoachAction?>,
    private val pendingMergeMode: MutableState<Boolean>,
    private val pendingPreview: MutableState<MobileTagChronicleRules.MergePreview?>,
) {
    operator fun invoke(): Unit {
                    // Membership is checked before the token, so a non-member always reaches the
                    // membership flow, even when signed out.
                    if (!isEffectiveMember.value) {
                        onDismiss()
                        onMembership()
                        return
                    }
                    val token = tokens.getToken()
                    // A blank token or a preview already in flight ends the tap silently. The busy
                    // flag is set before launching, so a second tap cannot start a parallel
                    // request.
                    if (token.isBlank() || actionBusy.value) return
                    actionBusy.value = true
                    scope.launch {
                        try {
                            // Starts from the action's own merge flag. The conflict fallback below
                            // may switch it once.
                            var mergeMode = act.isMerge()
                            val api = MobileNoticeRequests.library(token)
                            // Dry run first to preview the impact before applying the move
                            var resp = api.put("users/tags/move", MobileTagAdvisorRules.moveBody(act, dryRun = true, mergeOverride = mergeMode))
                            if (!resp.isSuccessful) {
                                val err = runCatching { resp.errorBody()?.string() }.getOrNull()
                                val msg = MobileAiTagRules.extractErrorMessage(err, "")
                                val code = resp.code()
                                // When the fallback returns a mode, for example true for a
                                // rejected non-merge move, the dry run is repeated once with that
                                // mode. A failed retry ends in the else branch below.
                                val fallbackMerge = MobileTagAdvisorRules.fallbackMergeOnConflict(mergeMode, code, msg)
                                if (fallbackMerge != null) {
                                    mergeMode = fallbackMerge
                                    resp = MobileNoticeRequests.library(token).put("users/tags/move", MobileTagAdvisorRules.moveBody(act, dryRun = true, mergeOverride = mergeMode))
                                } else {
                                    error(msg.ifBlank { "预估影响范围失败，请稍后重试" })
                                }
                            }
                            val body = resp.body()
                            if (resp.isSuccessful && body != null) {
                                // A body that is not a JsonObject throws here and is reported
                                // through the same toast.
                                val preview = MobileTagChronicleRules.parsePreview(body as JsonObject)
                                // The action, the merge mode that produced the preview, and the
                                // preview are written together, and only on success.
                                pendingAction.value = act
                                pendingMergeMode.value = mergeMode
                                pendingPreview.value = preview
                            } else {
                                val err = runCatching { resp.errorBody()?.string() }.getOrNull()
                                error(MobileAiTagRules.extractErrorMessage(err, "预估影响范围失败，请稍后重试"))
                            }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            Toast.makeText(
                                context,
                                e.message ?: "预估失败，请刷新标签库后重试",
                                Toast.LENGTH_SHORT,
                            ).show()
                        } finally {
                            // Cleared on success, failure and cancellation alike, so later taps
                            // are never blocked.
                            actionBusy.value = false
                        }
                    }
    }

}
