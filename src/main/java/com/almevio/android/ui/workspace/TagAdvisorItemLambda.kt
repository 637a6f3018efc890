/*
 * Renders the tag-advisor card. All of its state lives in MutableState holders owned by the
 * caller, so the text, loading flag, error and result are shared with the caller. Typing or
 * tapping a chip writes askInput. The button checks the trimmed text, turns askLoading on and
 * launches a request on the caller's scope, sending the tag kinds inferred from existingTags. A
 * success fills askResult. A failure either goes to the membership flow or shows its message in
 * askError and a toast.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.almevio.android.utils.TokenManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// List item of the tag advisor: a card with the question field, example chips, the ask button and the error line.
internal class TagAdvisorItemLambda(
    private val colors: ColorScheme,
    private val askInput: MutableState<String>,
    private val askLoading: MutableState<Boolean>,
    private val tokens: TokenManager,
    private val scope: CoroutineScope,
    private val askError: MutableState<String?>,
    private val onDismiss: () -> Unit,
    private val onMembership: () -> Unit,
    private val existingTags: List<String>,
    private val askResult: MutableState<TagAskResult?>,
) {
    /**
     * The body reads askInput, askLoading and askError, so a write to any of them recomposes the
     * card.
     */
    @Composable
    operator fun invoke(
        item: LazyItemScope,
    ) {
        Surface(
            shape = RoundedCornerShape(18.dp),
            color = colors.surface.copy(alpha = 0.96f),
            border = BorderStroke(0.5.dp, colors.outlineVariant),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                    Text("纠结某件事该打什么标签？直接问顾问", fontWeight = FontWeight.Bold, fontSize = 13.5.sp)
                    // This is a controlled field: the shown text is always askInput.value, so
                    // typing and chip taps edit the same value.
                    OutlinedTextField(
                        value = askInput.value,
                        onValueChange = { askInput.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        placeholder = { Text("例如：被领导临时叫加班到 10 点") },
                        minLines = 2,
                        maxLines = 4,
                    )
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Each chip puts its full example into the field, but its label shows only
                        // the first 12 characters plus an ellipsis, e.g. a 20-character example
                        // shows 12 characters and then the ellipsis.
                        MobileTagAdvisorRules.askExamples.forEach { example ->
                            SuggestionChip(
                                onClick = { askInput.value = example },
                                label = { Text(example.take(12) + "…", fontSize = 10.sp) },
                            )
                        }
                    }
                    Button(
                        onClick = {
                            val q = askInput.value.trim()
                            if (q.isEmpty()) {
                                askError.value = "请输入事件描述"
                                return@Button
                            }
                            if (q.length < 4) {
                                // Both checks run on the trimmed text and return before askLoading
                                // is set, so no request starts, e.g. "  ab  " trims to 2
                                // characters and is rejected here.
                                askError.value = "描述太短，至少 4 个字"
                                return@Button
                            }
                            askLoading.value = true
                            askError.value = null
                            scope.launch {
                                val authHeader = "Bearer " + tokens.getToken()
                                // res is a Result, so exactly one of the onSuccess and onFailure
                                // branches below runs.
                                val res = TagAdvisorRepository.ask(authHeader, q, inferTagKindsFromExistingTags(existingTags))
                                // Loading is cleared before either branch runs, so the button is
                                // enabled again after a success and after every failure, including
                                // the membership case.
                                askLoading.value = false
                                res.onSuccess {
                                    ans ->
                                    AppLog.i("TagAdvisor", "ask succeeded → labels=${ans.recommendedLabels.size}")
                                    askResult.value = ans
                                }
                                res.onFailure {
                                    e ->
                                    AppLog.e("TagAdvisor", "ask failed", e)
                                    // && binds tighter than ||, so this is true for an
                                    // ApiException with code 40301, or for any error whose message
                                    // contains either phrase in any case; a null message counts as
                                    // empty.
                                    val isMembershipExpired = e is ApiException && e.code == 40301 ||
                                        e.message.orEmpty().contains("advisor quota", true) ||
                                        e.message.orEmpty().contains("membership expired", true)
                                    if (isMembershipExpired) {
                                        askError.value = e.message ?: "会员已到期"
                                        showToast("AI 顾问仅对有效会员开放。会员到期前 7 天会有邮件提醒。")
                                        // onDismiss runs before onMembership, and the return skips
                                        // the generic error path, so only one toast is shown.
                                        onDismiss()
                                        onMembership()
                                        return@launch
                                    }
                                    // Uses the message, or toString when there is none, for both
                                    // the inline error and the toast.
                                    askError.value = e.message ?: e.toString()
                                    showToast("AI 顾问提问失败：" + (e.message ?: e.toString()))
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !askLoading.value,
                        shape = RoundedCornerShape(12.dp),
                    ) {
                            // The button is disabled while loading, so this spinner state cannot
                            // start a second request.
                            if (askLoading.value) {
                                CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
                                Spacer(Modifier.padding(horizontal = 6.dp))
                            }
                            Text(if (askLoading.value) "找最匹配的标签…" else "推荐标签", fontWeight = FontWeight.SemiBold)
                        }
                    // The error line shows only while askError is non-null, and starting a valid
                    // request clears it.
                    askError.value?.let {
                        Text(it, color = colors.error, fontSize = 12.sp)
                    }
                }
        }
    }
}
