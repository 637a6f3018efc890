/*
 * Callable form of the back-button action. It runs stop with the full voice state, then onDismiss,
 * so both exits wind down recognition the same way.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.almevio.android.utils.SpeechRecognitionHelper
import com.almevio.android.utils.TokenManager

class MobileImprintVoiceStopAndDismiss(
    private val onDismiss: () -> Unit,
    private val speech: SpeechRecognitionHelper,
    private val owner: String,
    private val tokens: TokenManager,
    private val active: MutableState<Boolean>,
    private val phase: MutableState<String>,
    private val recognized: State<String>,
    private val raw: MutableState<String>,
    private val text: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        stop(speech, owner, tokens, active, phase, recognized, raw, text)
        onDismiss()
    }
}
