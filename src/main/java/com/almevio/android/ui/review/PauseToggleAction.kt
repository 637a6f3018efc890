/*
 * Pause button handler that flips the paused flag and drives the speech helper to match it.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState
import com.almevio.android.utils.SpeechRecognitionHelper

internal class PauseToggleAction(
    private val speechHelper: SpeechRecognitionHelper,
    private val isPausedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The flag is flipped first and its new value picks the call: true pauses and false
        // resumes.
        isPausedState.value = !isPausedState.value
        if (isPausedState.value) {
            speechHelper.pauseListening()
        } else {
            speechHelper.resumeListening()
        }
    }
}
