/*
 * Runs a full-screen dialog that dictates speech into text for the given day and lets the user
 * edit it before handing it back through onApply. The speech helper's recognizedText and error
 * flows feed a phase state that moves between "ready", "listening", "preview" and "organizing".
 * Stopping a dictation that reached "preview" can send the text to MobileMemoryApi.organize, whose
 * result replaces the editable text. Every write from a callback or coroutine first checks
 * isCurrentSession, so late results are dropped once the dialog has left composition or the stored
 * token no longer matches the one seen when it opened.
 */
package com.almevio.android.ui.workspace

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.almevio.android.utils.SpeechRecognitionHelper
import com.almevio.android.utils.TokenManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The day is passed unchanged as the date of the organize request. onApply receives the trimmed
 * editable text and is never called with blank text. Closing the dialog after applying is left to
 * the caller.
 */
@Composable
fun MobileImprintVoiceDialog(
    day: String,
    onDismiss: () -> Unit,
    onApply: (String) -> Unit
) {
    val context = LocalContext.current
    // Remembered so the helper, the captured token and the speech recognizer are created once per
    // dialog instance, not on every recomposition.
    val tokenManager = remember { TokenManager(context) }
    // Read only once, at first composition, so that isCurrentSession can later notice the stored
    // token changing or being cleared.
    val registrationToken = remember { tokenManager.getToken() }
    val speechHelper = remember { SpeechRecognitionHelper(context) }
    val scope = rememberCoroutineScope()
    // Both flows are collected as Compose state, so a new partial transcript or error recomposes
    // the dialog and re-keys the LaunchedEffects below.
    val recognizedText by speechHelper.recognizedText.collectAsState()
    val recognitionError by speechHelper.error.collectAsState()
    // Phase is a plain string and every branch compares literals, so a misspelled value silently
    // falls into the else branches.
    val phase = remember { mutableStateOf("ready") }
    // Set only by the stop button, so automatic organizing happens after a user stop and not after
    // an error or a denied permission.
    val shouldOrganize = remember { mutableStateOf(false) }
    // rawText holds the live transcript, editableText what the field shows outside listening, and
    // originalText what the "原文" card shows in preview.
    val rawText = remember { mutableStateOf("") }
    val editableText = remember { mutableStateOf("") }
    val originalText = remember { mutableStateOf("") }
    val message = remember { mutableStateOf<String?>(null) }
    // Cleared on dispose or when the account-effect block runs, which makes every later
    // isCurrentSession call false.
    val isDialogActive = remember { mutableStateOf(true) }

    // False when the dialog is gone, the captured token is blank, or the stored token now differs.
    // An empty stored token at open therefore disables every update for the whole dialog.
    fun isCurrentSession(): Boolean {
        return isDialogActive.value && registrationToken.isNotBlank() && registrationToken == tokenManager.getToken()
    }

    // Pausing is unconditional, but the transcript is copied and the phase moved to "preview" only
    // when a live session is listening. A second call is therefore harmless.
    fun stopListening() {
        speechHelper.pauseListening()
        if (isCurrentSession() && phase.value == "listening") {
            editableText.value = rawText.value
            phase.value = "preview"
        }
    }

    // 麦克风权限请求
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (!isCurrentSession()) return@rememberLauncherForActivityResult
        // The phase is already "listening" from the button, and is set again here before
        // recognition starts.
        if (granted) {
            phase.value = "listening"
            speechHelper.startListening()
        } else {
            // Falls back to "preview" so the user can type by hand. shouldOrganize stays false, so
            // no organize request follows.
            phase.value = "preview"
            message.value = "未允许麦克风，可以手动填写。"
        }
    }

    // 识别结果实时更新
    LaunchedEffect(recognizedText) {
        // Mirrors each partial result into both buffers while listening. Manual edits made in the
        // field during listening are overwritten by the next result.
        if (isCurrentSession() && phase.value == "listening") {
            rawText.value = recognizedText
            editableText.value = recognizedText
        }
    }

    // 识别错误
    LaunchedEffect(recognitionError) {
        // A non-null error during listening ends the dictation like a stop. Because shouldOrganize
        // is not set, the text stays unorganized.
        recognitionError?.let {
            if (isCurrentSession() && phase.value == "listening") {
                stopListening()
                message.value = it
            }
        }
    }

    // 语音识别完成后自动组织
    LaunchedEffect(phase.value) {
        // Runs after the recomposition that follows a phase change, so the stop button's later
        // shouldOrganize = true is already visible here. Example: 25 trimmed characters pass the
        // 20-character check, while 12 reach the else branch instead.
        if (phase.value == "preview" && shouldOrganize.value && rawText.value.trim().length >= 20 && isCurrentSession()) {
            // Cleared first so that the later return to "preview" does not start a second request.
            shouldOrganize.value = false
            // Changing phase re-keys this LaunchedEffect and cancels its coroutine, which is why
            // the request runs in the remembered scope rather than inside the effect.
            phase.value = "organizing"
            val raw = rawText.value.trim()
            // The remembered scope outlives the effect but is cancelled when the dialog leaves
            // composition. The session checks also cover results arriving after dismissal or a
            // token change.
            scope.launch {
                try {
                    // The network call runs on the IO dispatcher, and the state writes after it
                    // resume on the caller's dispatcher.
                    val result = withContext(Dispatchers.IO) {
                        MobileMemoryApi(tokenManager = tokenManager).organize(rawText = raw, date = day)
                    }
                    if (isCurrentSession()) {
                        // A missing raw_text or organized_text falls back to the trimmed text that
                        // was sent, so preview always has something to show.
                        originalText.value = result.raw_text ?: raw
                        editableText.value = result.organized_text ?: raw
                        message.value = "已整理完成，可以继续改文字或回填。"
                        phase.value = "preview"
                    }
                } catch (_: Exception) {
                    // Any exception keeps the user's text in editableText untouched and only
                    // records the original and a message.
                    if (isCurrentSession()) {
                        originalText.value = raw
                        message.value = "整理失败，保留原文。"
                        phase.value = "preview"
                    }
                }
            }
        } else if (phase.value == "preview" && shouldOrganize.value) {
            // Reached when the text is under 20 trimmed characters or the session is no longer
            // current. The flag is cleared and the text is left as typed.
            shouldOrganize.value = false
            message.value = "少于20字，保留原文。"
        }
    }

    // Keyed on Unit, so it runs once. Disposal marks the dialog inactive before pausing
    // recognition, so a callback arriving afterwards is ignored.
    DisposableEffect(Unit) {
        onDispose {
            isDialogActive.value = false
            speechHelper.pauseListening()
        }
    }

    // The block passed here ends the session, pauses recognition and dismisses the dialog without
    // going through stopListening.
    MobileSocialAccountEffect {
        isDialogActive.value = false
        speechHelper.pauseListening()
        onDismiss()
    }

    Dialog(
        onDismissRequest = {
            if (phase.value != "organizing") {
                stopListening()
                onDismiss()
            }
        },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Built inside the dialog content so the background applies to the dialog window.
        // imePadding is added so the keyboard does not cover the text field.
        val canvasBgModifier = Modifier.mobileCanvasBackground()

        Scaffold(
            modifier = canvasBgModifier.imePadding(),
            containerColor = Color.Transparent,
            topBar = {
                Surface(
                    tonalElevation = 0.dp,
                    shadowElevation = 0.dp,
                    color = Color.Transparent
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .statusBarsPadding()
                            .padding(0.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        IconButton(
                            onClick = {
                                stopListening()
                                onDismiss()
                            }
                        ) {
                            Text("×", fontSize = 22.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
                        }
                        // The title follows the phase: one label while listening or organizing,
                        // another otherwise.
                        Text(
                            if (phase.value == "listening" || phase.value == "organizing") "听写\n排印" else "提交\n排印",
                            fontWeight = FontWeight.Bold,
                            fontSize = 16.sp,
                            modifier = Modifier.weight(1f).padding(end = 8.dp),
                            maxLines = 2,
                            lineHeight = 19.sp
                        )
                    }
                }
            },
            content = { contentPadding ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(contentPadding)
                        .padding(20.dp)
                        .verticalScroll(rememberScrollState())
                ) {
                    // One button toggles dictation: while listening it stops and requests
                    // organizing, otherwise it starts. It is disabled during "organizing".
                    Button(
                        onClick = {
                            if (phase.value == "listening") {
                                stopListening()
                                // Set after stopListening has already changed the phase. This
                                // works because the phase effect reads the flag only after the
                                // click handler finishes.
                                shouldOrganize.value = true
                                message.value = "已停止，可以手动改。"
                            } else {
                                // The phase is set before the permission result arrives, so the UI
                                // switches to listening at once. A denial then moves it to
                                // "preview".
                                phase.value = "listening"
                                message.value = "请说1分钟，文字会实时写入。"
                                // The launcher's result callback either starts recognition or
                                // falls back to manual entry.
                                permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                            }
                        },
                        enabled = phase.value != "organizing",
                        colors = ButtonDefaults.buttonColors(
                            containerColor = when (phase.value) {
                                "listening" -> Color(61, 78, 62)
                                "organizing" -> Color.Gray
                                else -> Color(255, 209, 84)
                            },
                            contentColor = when (phase.value) {
                                "listening" -> Color.White
                                else -> Color(58, 42, 3)
                            }
                        ),
                        shape = RoundedCornerShape(999.dp),
                        modifier = Modifier.height(50.dp).width(96.dp)
                    ) {
                        Text(
                            when (phase.value) {
                                "listening" -> "排印"
                                "organizing" -> "整理中"
                                else -> "开始听写"
                            },
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // 原文区
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(22.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceContainerLow.copy(alpha = 0.76f)
                        )
                    ) {
                        Column(modifier = Modifier.padding(20.dp)) {
                            Text("原文", color = Color.Gray, fontWeight = FontWeight.Bold, fontSize = 11.sp)
                            // In preview, an organized result shows its original text. Otherwise a
                            // fixed placeholder line appears, because originalText stays blank
                            // until an organize attempt completes.
                            Text(
                                when (phase.value) {
                                    "listening" -> "请说话，最多听写 1 分钟。"
                                    "organizing" -> "正在整理原文。"
                                    "preview" -> originalText.value.ifBlank { "原文已生成。" }
                                    else -> "点击“开始听写”，语音会实时转成文字。"
                                },
                                color = Color.Gray,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // 整理结果区
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(24.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceContainer.copy(alpha = 0.78f)
                        )
                    ) {
                        Column(modifier = Modifier.padding(20.dp)) {
                            Text("整理结果", color = Color.Gray, fontWeight = FontWeight.Bold, fontSize = 11.sp)
                            Spacer(modifier = Modifier.height(14.dp))

                            // While listening the field shows and edits rawText and keeps both
                            // buffers equal. In other phases only editableText changes, so
                            // originalText keeps what was sent.
                            OutlinedTextField(
                                value = if (phase.value == "listening") rawText.value else editableText.value,
                                onValueChange = {
                                    if (phase.value == "listening") {
                                        rawText.value = it
                                        editableText.value = it
                                    } else {
                                        editableText.value = it
                                    }
                                },
                                placeholder = {
                                    Text(
                                        when (phase.value) {
                                            "listening" -> "正在实时转成文字..."
                                            "organizing" -> "正在整理成排印正文..."
                                            else -> "整理好的排印正文"
                                        }
                                    )
                                },
                                minLines = 8,
                                maxLines = 14,
                                modifier = Modifier.fillMaxWidth().heightIn(min = 180.dp),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = MaterialTheme.colorScheme.outline,
                                    unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
                                    focusedContainerColor = MaterialTheme.colorScheme.surfaceContainerLow,
                                    unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainerLow
                                )
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // 底部：回填
                    if (phase.value != "listening") {
                        // Hidden while listening, so text is applied only after dictation has
                        // stopped.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // Enabled only for non-blank trimmed text outside "organizing". The
                            // trimmed value is what onApply receives.
                            Button(
                                onClick = {
                                    val content = editableText.value.trim()
                                    if (content.isBlank()) {
                                        message.value = "正文为空，不能回填。"
                                    } else {
                                        // Pauses recognition before handing the text back. In
                                        // "preview" the phase does not change.
                                        stopListening()
                                        onApply(content)
                                    }
                                },
                                enabled = editableText.value.trim().isNotBlank() && phase.value != "organizing",
                                shape = RoundedCornerShape(999.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = MaterialTheme.colorScheme.primary,
                                    contentColor = MaterialTheme.colorScheme.onPrimary
                                ),
                                modifier = Modifier.height(50.dp).padding(horizontal = 8.dp)
                            ) {
                                Text("回填", fontWeight = FontWeight.Bold)
                            }
                        }
                    }

                    // 状态消息
                    message.value?.let { msg ->
                        Spacer(modifier = Modifier.height(8.dp))
                        // Every status message, including success notes, is drawn in the error
                        // color. It stays until a later action replaces it.
                        Text(msg, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
                    }
                }
            }
        )
    }
}
