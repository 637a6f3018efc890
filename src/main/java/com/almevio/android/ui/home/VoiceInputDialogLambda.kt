/*
 * Shows a panel where the user types or dictates free text, sends it for parsing through
 * RecordRepository, and then shows either an error or the parsed record to confirm. The class is
 * itself a composable lambda, and the caller owns every MutableState passed in, so the typed text,
 * parse progress, result and error last as long as the caller keeps them. Control runs from the
 * text field's Done action or the parse button into startParse. Its coroutine writes isParsing,
 * aiResult and aiError, and those values pick the title, the buttons shown and the result card.
 * Confirming hands the parsed content to onConfirm, and closing calls onDismiss.
 */
package com.almevio.android.ui.home

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.AIVoiceParseResponse
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.ui.theme.primary
import com.almevio.android.ui.theme.textSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VoiceInputDialogLambda(
    private val focusRequester: FocusRequester,
    private val inputText: MutableState<String>,
    private val aiResult: MutableState<AIVoiceParseResponse?>,
    private val aiError: MutableState<String?>,
    private val onDismiss: () -> Unit,
    private val isParsing: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val recordRepository: RecordRepository,
    private val context: Context,
    private val onConfirm: (String) -> Unit,
) : (@Composable () -> Unit) {
    /**
     * Runs one parse on scope. Inside the coroutine, isParsing is raised and the previous result
     * and error are cleared before the repository call, so the panel shows the parsing title and
     * spinner rather than a stale card while waiting. Both callers check for non-blank text and no
     * running parse first, but this method makes no check of its own.
     */
    private fun startParse() {
        scope.launch {
            isParsing.value = true
            aiError.value = null; aiResult.value = null
            // The text is read when the coroutine runs, not when Done or the button was
            // pressed. Both outcomes lower isParsing; a failure without a
            // message falls back to the generic "解析失败" text.
            recordRepository.parseVoiceRecord(inputText.value)
                .onSuccess { aiResult.value = it; isParsing.value = false }
                .onFailure { aiError.value = it.message ?: "解析失败"; isParsing.value = false }
        }
    }

    /**
     * Builds the whole panel from the current state values. Each branch reads .value, so any write
     * from startParse or the buttons triggers recomposition and moves the panel between the idle,
     * parsing, error and result layouts.
     */
    @Composable
    override fun invoke() {
        Column(
                    modifier = Modifier.padding(24.dp),
                ) {
                    // Title
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column {
                            // The title follows a priority order: parsing comes before a finished
                            // result, and a finished result comes before the idle text. So while
                            // isParsing is true the parsing title shows even if aiResult were set.
                            Text(
                                text = if (isParsing.value) "🤖 AI 解析中..."
                                    else if (aiResult.value != null) "✨ 解析完成"
                                    else "✨ AI 智能录入",
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold,
                            )
                            // The subtitle shows only when there is no result and nothing is
                            // parsing, which covers the idle state and the error state.
                            if (aiResult.value == null && !isParsing.value) {
                                Text(
                                    "用自然语言描述，AI 自动解析",
                                    color = textSecondary,
                                    fontSize = 12.sp,
                                )
                            }
                        }
                        // The close icon appears in every state, during parsing and after an error
                        // too. When the cancel button below is hidden, it is the only way to
                        // dismiss the panel.
                        IconButton(onClick = onDismiss) {
                            Icon(Icons.Default.Close, "关闭")
                        }
                    }

                    // In the field below, every edit clears aiResult and aiError, so a result card
                    // never stays on screen for text that has changed. The caller's focusRequester
                    // is attached to the field so the caller can move focus into it. The field
                    // grows from two to four lines.
                    Spacer(modifier = Modifier.height(16.dp))

                    // Text input
                    OutlinedTextField(
                        value = inputText.value,
                        onValueChange = {
                            inputText.value = it
                            aiResult.value = null; aiError.value = null
                        },
                        modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                        placeholder = {
                            Text(
                                "点击后使用键盘语音键输入...\n" +
                                "例如：今天上午，和李经理发消息，聊合作的事情，第三个月的1号要发合同",
                                fontSize = 15.sp,
                                lineHeight = 22.sp,
                            )
                        },
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = {
                            if (inputText.value.isNotBlank() && !isParsing.value) {
                                // Parsing starts from the keyboard's Done action or the parse button, and only
                                // when there is non-blank text and no parse is already running, so
                                // a second Done press cannot start an overlapping request.
                                startParse()
                            }
                        }),
                        singleLine = false,
                        maxLines = 4,
                        minLines = 2,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = primary,
                            unfocusedBorderColor = Color(0xFFE0E0E0)
                        ),
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    // 提示语：引导用键盘语音键
                    Text(
                        "💡 点击输入框后，可用搜狗/微信/百度输入法的语音键说话",
                        color = Color(0xFFAAAAAA),
                        fontSize = 11.sp,
                        lineHeight = 16.sp,
                    )

                    // The parse button shows only while there is no result; once a result arrives,
                    // the retry and confirm buttons take its place. It stays visible next to an
                    // error, so a failed parse can be retried with the same text. It is enabled
                    // under the same condition as the Done action, non-blank text and no running
                    // parse, so text of only spaces leaves it disabled.
                    Spacer(modifier = Modifier.height(12.dp))

                    // Parse button
                    if (aiResult.value == null) {
                        Button(
                            onClick = { startParse() },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = inputText.value.isNotBlank() && !isParsing.value,
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = primary),
                        ) {
                            // While parsing, the button is disabled and shows a small spinner with
                            // a label in place of the idle label.
                            if (isParsing.value) {
                                CircularProgressIndicator(modifier = Modifier.size(18.dp),
                                    color = Color.White, strokeWidth = 2.dp)
                                Spacer(Modifier.width(8.dp))
                                Text("解析中...")
                            } else {
                                Text("🤖 AI 解析录入")
                            }
                        }
                    }

                    // Error result
                    aiError.value?.let { error ->
                        Spacer(modifier = Modifier.height(8.dp))
                        // This card shows only when aiError holds a message. The message is either
                        // the repository's failure text or the fallback set in startParse.
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp),
                            color = Color(0xFFFF9800).copy(alpha = 0.1f),
                        ) {
                            Row(
                                modifier = Modifier.padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(Icons.Default.Warning, null, tint = Color(0xFFFF6B35))
                                Spacer(Modifier.width(8.dp))
                                Column {
                                    Text("AI 解析失败", color = Color(0xFFFF6B35),
                                        fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                    Text(error, color = textSecondary, fontSize = 12.sp)
                                }
                            }
                        }
                    }

                    // AI parsed result
                    aiResult.value?.let { result ->
                        Spacer(modifier = Modifier.height(4.dp))
                        // The result card reads only fields of the parsed response and does not
                        // show the typed text again.
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            color = Color(0xFFF0F4FF),
                        ) {
                            Column(modifier = Modifier.padding(16.dp)) {
                                Text("📋 以下是智能识别的结果：",
                                    fontSize = 13.sp, fontWeight = FontWeight.Bold, color = primary)
                                Spacer(Modifier.height(10.dp))

                                // Category + confidence badge
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Surface(
                                        shape = RoundedCornerShape(6.dp),
                                        color = primary.copy(alpha = 0.1f),
                                    ) {
                                        Text(
                                            result.getCategoryDisplayName(),
                                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                                            fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = primary,
                                        )
                                    }
                                    // 早安打卡倒计时（早安/睡前时显示）
                                    val deadline = getMorningDeadline(result.category, result.timeReference)
                                    // The deadline badge sits between the category and confidence
                                    // badges. It appears only when getMorningDeadline returns
                                    // non-null for the result's category and time reference.
                                    if (deadline != null) {
                                        Spacer(Modifier.width(8.dp))
                                        Surface(
                                            shape = RoundedCornerShape(6.dp),
                                            color = Color(0xFFE8FFF0),
                                        ) {
                                            Text(
                                                "⏰ $deadline",
                                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                                fontSize = 11.sp, fontWeight = FontWeight.Medium, color = Color(0xFF00B578),
                                            )
                                        }
                                    }
                                    Spacer(Modifier.width(8.dp))
                                    // Confidence falls into three buckets: 0.9 and above is high,
                                    // 0.7 up to just under 0.9 is medium, and anything lower is
                                    // low. For example, 0.85 gives the medium label and exactly
                                    // 0.7 is still medium. confColor below uses the same
                                    // thresholds, so the two when blocks must change together.
                                    val confText = when {
                                        result.confidence >= 0.9 -> "高准确度"
                                        result.confidence >= 0.7 -> "中准确度"
                                        else -> "低准确度"
                                    }
                                    val confColor = when {
                                        result.confidence >= 0.9 -> Color(0xFF00D99A)
                                        result.confidence >= 0.7 -> Color(0xFFFFB400)
                                        else -> Color(0xFFFF6B35)
                                    }
                                    Surface(
                                        shape = RoundedCornerShape(6.dp),
                                        color = confColor.copy(alpha = 0.1f),
                                    ) {
                                        Text(
                                            confText,
                                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                            fontSize = 11.sp, fontWeight = FontWeight.Medium, color = confColor,
                                        )
                                    }
                                }
                                Spacer(Modifier.height(6.dp))

                                // Core content
                                Row(verticalAlignment = Alignment.Top) {
                                    Text("📌 ", fontSize = 12.sp)
                                    // Content is limited to three lines with no overflow marker,
                                    // so longer content is cut off.
                                    Text(result.content, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 3)
                                }

                                // Time + relative time
                                Spacer(Modifier.height(4.dp))
                                // timeText is the reminder label from the response.
                                // computeRelativeTime runs even when the label is empty, but its
                                // result is appended only when the label is non-empty and the
                                // result is non-null, giving "label · relative".
                                val timeText = result.reminderTimeLabel
                                val relativeTime = computeRelativeTime(timeText)
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text("🕐 ", fontSize = 12.sp)
                                    Text(
                                        buildString {
                                            // An empty label shows a fallback line instead. Its
                                            // colour also switches from the secondary text colour
                                            // to the same colour as the medium-confidence badge,
                                            // so a missing time stands out.
                                            if (timeText.isNotEmpty()) append(timeText)
                                            else append("未填写（默认明天上午10:00）")
                                            if (relativeTime != null && timeText.isNotEmpty())
                                                append(" · $relativeTime")
                                        },
                                        fontSize = 12.sp,
                                        color = if (timeText.isNotEmpty()) textSecondary else Color(0xFFFFB400),
                                        maxLines = 2, overflow = TextOverflow.Ellipsis,
                                    )
                                }
                                // Time prefix hint
                                if (result.timeReference != "none" && timeText.isNotEmpty()) {
                                    // The prefix hint needs both a time reference other than
                                    // "none" and a non-empty label. With an empty label, only the
                                    // fallback line above shows.
                                    Spacer(Modifier.height(2.dp))
                                    Text(
                                        result.getTimePrefixHint(),
                                        fontSize = 10.sp, color = textSecondary,
                                    )
                                }

                                // Person mentioned
                                if (result.personMentioned != null) {
                                    // The person line appears only when personMentioned is
                                    // non-null, so an empty string would still show the icon.
                                    Spacer(Modifier.height(4.dp))
                                    Text("👤 ${result.personMentioned}", fontSize = 12.sp, color = textSecondary)
                                }
                            }
                        }

                        // Bottom buttons
                        Spacer(modifier = Modifier.height(12.dp))
                        // The left button clears aiResult and aiError but keeps inputText, which
                        // brings back the parse button with the same text ready to send again. The
                        // right button passes result.content to onConfirm: the parsed content, not
                        // the typed text. Whether the panel closes after that is up to the caller.
                        // weight(1f) gives both buttons equal width.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // ── 重新解析（清空结果重来）───────────────
                            OutlinedButton(
                                onClick = { aiResult.value = null; aiError.value = null },
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(10.dp),
                            ) {
                                Text("🔄 重新解析", fontSize = 13.sp, maxLines = 1)
                            }

                            // ── 确认录入 ─────────────────────────
                            Button(
                                onClick = { onConfirm(result.content) },
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color(0xFF4CAF50),
                                ),
                                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp),
                            ) {
                                Spacer(Modifier.width(4.dp))
                                Text("确认录入", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                            }
                        }
                    }

                    // Close
                    if (aiResult.value == null && aiError.value == null && !isParsing.value) {
                        // Cancel appears only when idle, with no result and no error. During
                        // parsing or after an error, only the close icon can dismiss the panel.
                        Spacer(modifier = Modifier.height(4.dp))
                        TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
                            Text("取消", color = textSecondary)
                        }
                    }
                }
    }
}
