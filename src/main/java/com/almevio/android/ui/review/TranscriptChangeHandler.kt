/*
 * Edit handler for the transcript field: it writes the edited text to UI state and also pushes the
 * same text into the speech helper.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState
import com.almevio.android.utils.SpeechRecognitionHelper

internal class TranscriptChangeHandler(
    private val speechHelper: SpeechRecognitionHelper,
    private val transcribedTextState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        transcribedTextState.value = text
        speechHelper.setText(text)
    }
}
