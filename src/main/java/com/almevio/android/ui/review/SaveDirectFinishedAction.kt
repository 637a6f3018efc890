/*
 * Success callback for a direct save: it clears the saving flag, releases the speech helper, and
 * then hands control to the caller's onSave.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState
import com.almevio.android.utils.SpeechRecognitionHelper

internal class SaveDirectFinishedAction(
    private val speechHelper: SpeechRecognitionHelper,
    private val onSave: () -> Unit,
    private val isSavingState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isSavingState.value = false
        speechHelper.destroy()
        onSave()
    }
}
