/*
 * Builds the voice daily-review dialog as a callable object whose constructor takes the dialog's
 * shared MutableState holders, the speech helper, the view model and the callbacks. Calling
 * invoke() renders a title bar, a divider and one of three content views chosen from those state
 * flags. The recording, organizing and result views receive plain values read from the states, and
 * callback objects built from the same states. State changes therefore feed back into the next
 * recomposition.
 */
package com.almevio.android.ui.review

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.almevio.android.utils.SpeechRecognitionHelper
import com.almevio.android.viewmodel.DailyReviewViewModel

/**
 * 语音复盘对话框内容
 */

internal class VoiceReviewDialogContent(
    val speechHelper: SpeechRecognitionHelper,
    val onDismiss: () -> Unit,
    val existingContent: String,
    val showResult: MutableState<Boolean>,
    val organizedContent: MutableState<String>,
    val isSaving: MutableState<Boolean>,
    val viewModel: DailyReviewViewModel,
    val date: String,
    val onSave: () -> Unit,
    val isOrganizing: MutableState<Boolean>,
    val isRecording: MutableState<Boolean>,
    val isPaused: MutableState<Boolean>,
    val transcribedText: MutableState<String>,
    val errorMessage: MutableState<String?>,
    val context: Context,
    val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    val hasPermission: MutableState<Boolean>
) {
    /**
     * Reads every flag and text through .value during composition, so Compose recomposes this body
     * whenever any of those states changes. Each recomposition builds fresh callback objects from
     * the current fields.
     */
    @Composable
    operator fun invoke() {
        // The column fills the dialog, so the weighted Box below gets all the height left after
        // the title row and divider.
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // 标题栏
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title is fixed text and does not depend on any state.
                Text(
                    text = "语音复盘",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                // Each click builds a DismissAndDestroyAction from speechHelper and onDismiss and
                // invokes it at once, so no action instance is kept between clicks.
                IconButton(
            onClick = { DismissAndDestroyAction(speechHelper, onDismiss)() }
                ) {
                    // The content description gives screen readers a label for this icon-only
                    // button.
                    Icon(Icons.Default.Close, contentDescription = "关闭")
                }
            }
            
            // Separates the fixed title row from the content area.
            Divider()
            
            // 内容区域
            Box(
                modifier = Modifier.weight(1f)
            ) {
                // Branch order sets priority: showResult is checked before isOrganizing. For
                // example, if showResult is true and isOrganizing is still true, the result view
                // is shown. The recording view appears only when both flags are false.
                when {
                    // The result view gets the organized text and the existing content. It also
                    // gets SaveReviewAction and SaveDirectAction, both built from the same view
                    // model, date, isSaving and organizedContent states plus speechHelper and
                    // onSave.
                    showResult.value -> {
                        // 整理结果
                        VoiceReviewResultView(
                                        organizedContent = organizedContent.value,
                                        existingContent = existingContent,
                            isSaving = isSaving.value,
                            onSave = SaveReviewAction(existingContent, viewModel, date, isSaving, organizedContent, speechHelper, onSave),
                            onCancel = SaveDirectAction(viewModel, date, isSaving, organizedContent, speechHelper, onSave)
                        )
                    }
                    // Reached only while showResult is false. The stop callback given to the
                    // recording view also receives isOrganizing and showResult, so it can move the
                    // dialog between these branches.
                    isOrganizing.value -> {
                        // 整理中
                        VoiceReviewOrganizingView()
                    }
                    else -> {
                        // 录音界面
                        VoiceRecordingView(
                            isRecording = isRecording.value,
                            isPaused = isPaused.value,
                            transcribedText = transcribedText.value,
                            errorMessage = errorMessage.value,
                            onStartRecording = MicPermissionAction(
                                context, 
                                speechHelper, 
                                permissionLauncher, 
                                hasPermission
                            ),
                            onPauseRecording = PauseToggleAction(speechHelper, isPaused),
                            onStopRecording = StopAndOrganizeAction(
                                speechHelper, 
                                viewModel, 
                                date,
                                isRecording, 
                                transcribedText, 
                                isOrganizing,
                                errorMessage, 
                                organizedContent, 
                                showResult
                            ),
                            onUpdateTranscribedText = TranscriptChangeHandler(speechHelper, transcribedText)
                        )
                    }
                }
            }
        }
    }
}
