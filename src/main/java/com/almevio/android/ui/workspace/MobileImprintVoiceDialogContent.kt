/*
 * Renders the body of a voice-entry dialog as a scrolling column whose controls switch on the
 * string in phase. The ready phase offers two ways to start recording and a typing shortcut; every
 * other phase shows the text field plus actions for that phase. All state lives in the holders
 * passed to the constructor, so Compose recomposes this content whenever something writes to
 * phase, text, original or message. Control leaves through onApply and onDismiss, or through the
 * startRecording, stopListening, discardDraft and closeDialog functions, which receive the shared
 * holders rather than having them changed here.
 */
package com.almevio.android.ui.workspace

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.almevio.android.utils.SpeechRecognitionHelper
import com.almevio.android.utils.TokenManager

// Scaffold body of the voice imprint dialog; the phase drives which controls are shown
// ("ready", "listening", "organizing", "preview").
internal class MobileImprintVoiceDialogContent(
    private val phase: MutableState<String>,
    private val text: MutableState<String>,
    private val original: MutableState<String>,
    private val speech: SpeechRecognitionHelper,
    private val permission: ManagedActivityResultLauncher<String, Boolean>,
    private val owner: String,
    private val tokens: TokenManager,
    private val active: MutableState<Boolean>,
    private val ai: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val recognized: State<String>,
    private val raw: MutableState<String>,
    private val onApply: (String) -> Unit,
    private val onDismiss: () -> Unit,
) {
    /**
     * Declared as an operator so a caller can invoke an instance like a composable function,
     * passing the scaffold's inner padding.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Order matters: the scaffold inset is applied outside the scroll container, while the
        // 24dp margin comes after verticalScroll, so it lies inside the scrolled content and moves
        // with it.
        val value = Modifier
            .fillMaxSize()
            .padding(paddingValues = innerPadding)
            .verticalScroll(state = rememberScrollState())
            .padding(all = 24.dp)
        Column(
            modifier = value,
            verticalArrangement = Arrangement.spacedBy(space = 20.dp),
        ) {
            Text(
                text = "说说这一天",
                style = MaterialTheme.typography.headlineMedium,
            )
            Text(text = "不用组织好语言，想到哪里就说到哪里。")
            Text(
                text = "语音识别使用设备当前的识别服务。选择 AI 整理后，本段识别文字和日期将发送给现有 AI 服务（DeepSeek），沿用账号额度；结果由你确认后应用。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // Any phase other than ready takes the else branch, including an unrecognised string,
            // which gets a read-only field, no phase-specific buttons and only the raw-text and
            // cancel actions.
            if (phase.value == "ready") {
                // This button and the outlined one below pass identical arguments and differ only
                // in which start function they call.
                Button(onClick = {
                    startRecording(
                        speech = speech,
                        permission = permission,
                        owner = owner,
                        tokens = tokens,
                        active = active,
                        ai = ai,
                    )
                }) {
                    Text(text = "开始说（AI 整理）")
                }
                OutlinedButton(onClick = {
                    startRecordingFallback(
                        speech = speech,
                        permission = permission,
                        owner = owner,
                        tokens = tokens,
                        active = active,
                        ai = ai,
                    )
                }) {
                    Text(text = "开始说（只转文字）")
                }
                // Jumps straight to preview, which makes the field editable at once; original is
                // not touched here, so the restore button shows only if original already holds
                // text.
                TextButton(onClick = {
                    phase.value = "preview"
                }) {
                    Text(text = "直接打字")
                }
            } else {
                val value2 = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 200.dp)
                // Together these give three states: listening is enabled but read-only, organizing
                // is disabled, and preview is enabled and editable.
                val flag = (phase.value != "preview")
                val flag2 = (phase.value != "organizing")
                OutlinedTextField(
                    value = text.value,
                    onValueChange = { value: String ->
                        if (phase.value == "preview") {
                            text.value = value
                        }
                    },
                    modifier = value2,
                    enabled = flag2,
                    readOnly = flag,
                    label = {
                        Text(text = if (phase.value == "listening") "正在听…" else "记录")
                    },
                )
                // Reading into a local allows the null check to smart-cast, which a property read
                // through a State getter does not.
                val messageValue = message.value
                if (messageValue != null) {
                    Text(
                        text = messageValue,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Stopping hands the recognized stream, raw and text holders to stopListening,
                // which decides what the field shows next.
                if (phase.value == "listening") {
                    Button(
                        onClick = {
                            stopListening(
                                speech = speech,
                                owner = owner,
                                tokens = tokens,
                                active = active,
                                phase = phase,
                                recognized = recognized,
                                raw = raw,
                                text = text,
                            )
                        }
                    ) {
                        Text(text = "停止并识别")
                    }
                }
                if (phase.value == "organizing") {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    Text(text = "正在整理，可返回保留原文。")
                }
                if (phase.value == "preview") {
                    // Restore appears only when original has content, and it overwrites any edits
                    // the user made in the field.
                    if (original.value.isNotEmpty()) {
                        TextButton(onClick = {
                            text.value = original.value
                        }) {
                            Text(text = "恢复原文")
                        }
                    }
                    // onApply receives the current text before onDismiss closes the dialog; the
                    // button is disabled for whitespace-only text such as "  ".
                    Button(
                        onClick = {
                            onApply(text.value)
                            onDismiss()
                        },
                        enabled = !text.value.isBlank(),
                    ) {
                        Text(text = "应用")
                    }
                }
                // Shown in every phase except ready, including listening and preview; it passes
                // raw but not text or phase, so the edited field text is not what this path hands
                // over.
                TextButton(onClick = {
                    discardDraft(
                        onApply = onApply,
                        onDismiss = onDismiss,
                        owner = owner,
                        tokens = tokens,
                        active = active,
                        raw = raw,
                    )
                }) {
                    Text(text = "直接使用识别原文")
                }
            }
            // Sits outside the if/else, so cancel is available in every phase, ready included, and
            // receives the same holders as the stop button plus onDismiss.
            TextButton(onClick = {
                closeDialog(
                    speech = speech,
                    owner = owner,
                    tokens = tokens,
                    active = active,
                    phase = phase,
                    recognized = recognized,
                    raw = raw,
                    text = text,
                    onDismiss = onDismiss,
                )
            }) {
                Text(text = "取消")
            }
        }
    }
}
