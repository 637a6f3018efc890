/*
 * Save handler that merges newly organized text into the day's existing review and saves the
 * result through the view model. The saving flag is raised first and lowered by SaveFinishedAction
 * once saveReview reports success.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState
import com.almevio.android.utils.SpeechRecognitionHelper
import com.almevio.android.viewmodel.DailyReviewViewModel

internal class SaveReviewAction(
    private val existingContent: String,
    private val viewModel: DailyReviewViewModel,
    private val date: String,
    private val isSavingState: MutableState<Boolean>,
    private val organizedContentState: MutableState<String>,
    private val speechHelper: SpeechRecognitionHelper,
    private val onSave: () -> Unit
) : () -> Unit {
    override fun invoke() {
        isSavingState.value = true
        // Append the organized text to any existing review, separated by a divider
        val fullContent = if (existingContent.isNotBlank()) {
            // For example, existing A and organized B are saved as A, a blank line, ---, a blank
            // line, then B. Existing content that is only whitespace counts as blank and is
            // dropped.
            existingContent + "\n\n---\n\n" + organizedContentState.value
        } else {
            organizedContentState.value
        }
        viewModel.saveReview(
            date = date,
            content = fullContent,
            onSuccess = SaveFinishedAction(speechHelper, onSave, isSavingState)
        )
    }
}
