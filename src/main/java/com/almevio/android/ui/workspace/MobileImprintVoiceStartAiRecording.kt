/*
 * Click handler that starts a recording meant for AI organizing: it resets the speech helper, sets
 * ai to true and asks for microphone permission.
 */
package com.almevio.android.ui.workspace

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.almevio.android.utils.SpeechRecognitionHelper
import com.almevio.android.utils.TokenManager

class MobileImprintVoiceStartAiRecording(
    private val speech: SpeechRecognitionHelper,
    private val permission: ManagedActivityResultLauncher<String, Boolean>,
    private val owner: String,
    private val tokens: TokenManager,
    private val active: MutableState<Boolean>,
    private val ai: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // When live(owner, tokens, active) is false the click does nothing at all, not even the
        // reset.
        if (live(owner, tokens, active)) {
            speech.reset()
            ai.value = true
            // ai is already set before the launch, so it is in place when the asynchronous
            // permission result comes back.
            permission.launch(Manifest.permission.RECORD_AUDIO)
        }
    }
}
