/*
 * Teardown object for a DisposableEffect: it clears the active flag, then pauses listening before
 * it destroys the speech helper.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.almevio.android.utils.SpeechRecognitionHelper

class MobileImprintVoiceDisposable(
    private val speech: SpeechRecognitionHelper,
    private val active: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        active.value = false
        speech.pauseListening()
        speech.destroy()
    }
}
