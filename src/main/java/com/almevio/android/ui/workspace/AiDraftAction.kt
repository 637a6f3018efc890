/*
 * Requests an AI draft for the current week and merges it into the journal, then switches the
 * screen into edit mode. Failures whose message looks like a membership requirement fill
 * aiVipGate; all others fill error. aiDrafting stays set for the whole request.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.almevio.android.ui.workspace.MobileWeeklyRules.Journal
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 生成 AI 周记草稿：需要会员时显示升级提示，其他失败就地提示（后端文本优先）。
 */
internal class AiDraftAction(
        private val scope: CoroutineScope,
        private val aiDrafting: MutableState<Boolean>,
        private val aiVipGate: MutableState<String?>,
        private val error: MutableState<String?>,
        private val j: Journal,
        private val engine: MobileWeeklyEngine,
        private val week: MutableState<String>,
        private val firstFreeUsed: MutableState<Boolean>,
        private val journal: MutableState<Journal?>,
        private val editError: MutableState<String?>,
        private val editing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        aiDrafting.value = true
        aiVipGate.value = null
        error.value = null
        scope.launch {
            try {
                val draft = withContext(Dispatchers.IO) { engine.generateDraft(week.value) }
                if (draft.firstFreeTrialUsed) {
                    firstFreeUsed.value = true
                }
                // The merge starts from j, the journal given at construction, not journal.value; a
                // non-blank theme is kept and the draft title fills only an empty one.
                journal.value =
                        j.copy(
                                theme = j.theme.ifBlank { draft.title },
                                content = MobileWeeklyRules.mergeDraftHtml(j.content, draft.html)
                        )
                editError.value = null
                editing.value = true
            } catch (e: CancellationException) {
                // Cancellation is rethrown rather than shown as an error; finally still clears
                // aiDrafting.
                throw e
            } catch (e: Exception) {
                val raw = e.message.orEmpty()
                // Example: "VIP_REQUIRED:" alone leaves blank text once the prefix is cut, so the
                // default upgrade notice is shown; "HTTP 403" also opens the gate and is shown
                // unchanged.
                if (raw.startsWith("VIP_REQUIRED:") || raw.contains("会员") || raw.contains("403")) {
                    aiVipGate.value =
                            raw.removePrefix("VIP_REQUIRED:").ifBlank {
                                "免费版首篇 AI 周记体验已用完，升级会员不限次数生成。"
                            }
                } else {
                    error.value = raw.ifBlank { "AI 周记草稿暂未生成，请重试" }
                }
            } finally {
                aiDrafting.value = false
            }
        }
    }
}
