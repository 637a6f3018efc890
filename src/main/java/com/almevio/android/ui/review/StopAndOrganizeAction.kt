/*
 * Stop button handler that ends recording and, if a transcript exists, sends it to the view model
 * to be organized. Results come back through OrganizedResultHandler on success or
 * OrganizeErrorHandler on failure. Both of these clear the organizing flag that this action sets.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState
import com.almevio.android.utils.SpeechRecognitionHelper
import com.almevio.android.viewmodel.DailyReviewViewModel

internal class StopAndOrganizeAction(
    private val speechHelper: SpeechRecognitionHelper,
    private val viewModel: DailyReviewViewModel,
    private val date: String,
    private val isRecordingState: MutableState<Boolean>,
    private val transcribedTextState: MutableState<String>,
    private val isOrganizingState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String?>,
    private val organizedContentState: MutableState<String>,
    private val showResultState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        speechHelper.stopListening()
        isRecordingState.value = false
        // A blank or whitespace-only transcript skips the request, so recording stops and no
        // organizing state is shown.
        if (transcribedTextState.value.isNotBlank()) {
            isOrganizingState.value = true
            // Any earlier error is cleared so that a retry starts without a stale message on
            // screen.
            errorMessageState.value = null
            viewModel.organizeVoiceReview(
                voiceText = transcribedTextState.value,
                date = date,
                onSuccess = OrganizedResultHandler(organizedContentState, isOrganizingState, showResultState),
                onError = OrganizeErrorHandler(errorMessageState, isOrganizingState)
            )
        }
    }
}
