/*
 * Click handler for a plain recording. It matches the AI variant except that it clears ai, so one
 * permission launcher serves both modes.
 */
package com.almevio.android.ui.workspace

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.almevio.android.utils.SpeechRecognitionHelper
import com.almevio.android.utils.TokenManager

class MobileImprintVoiceStartRecording(
    private val speech: SpeechRecognitionHelper,
    private val permission: ManagedActivityResultLauncher<String, Boolean>,
    private val owner: String,
    private val tokens: TokenManager,
    private val active: MutableState<Boolean>,
    private val ai: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (live(owner, tokens, active)) {
            speech.reset()
            // Clearing ai matters because the flag lives in shared state, and an earlier AI
            // recording would otherwise leave it true.
            ai.value = false
            permission.launch(Manifest.permission.RECORD_AUDIO)
        }
    }
}
