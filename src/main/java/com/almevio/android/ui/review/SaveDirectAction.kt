/*
 * Saves only the organized text for the given date, without merging in any existing review
 * content. When saveReview reports success, SaveDirectFinishedAction ends the saving state and
 * tears down speech.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState
import com.almevio.android.utils.SpeechRecognitionHelper
import com.almevio.android.viewmodel.DailyReviewViewModel

internal class SaveDirectAction(
    private val viewModel: DailyReviewViewModel,
    private val date: String,
    private val isSavingState: MutableState<Boolean>,
    private val organizedContentState: MutableState<String>,
    private val speechHelper: SpeechRecognitionHelper,
    private val onSave: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // This flag is raised before the request starts. It is lowered only by
        // SaveDirectFinishedAction when saveReview calls onSuccess.
        isSavingState.value = true
        viewModel.saveReview(
            date = date,
            content = organizedContentState.value,
            onSuccess = SaveDirectFinishedAction(speechHelper, onSave, isSavingState)
        )
    }
}
