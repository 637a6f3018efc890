/*
 * Wraps the speech helper, owner, token manager and voice state into one no-argument callback, so
 * a UI element can stop recognition without holding these values itself.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.almevio.android.utils.SpeechRecognitionHelper
import com.almevio.android.utils.TokenManager

class StopVoiceRecognition(
    private val speech: SpeechRecognitionHelper,
    private val owner: String,
    private val tokens: TokenManager,
    private val active: MutableState<Boolean>,
    private val phase: MutableState<String>,
    private val recognized: State<String>,
    private val raw: MutableState<String>,
    private val text: MutableState<String>
) : () -> Unit {
    override operator fun invoke() {
        // All eight values are passed to stop unchanged, in constructor order; recognized is
        // read-only here, while active, phase, raw and text stay mutable.
        stop(speech, owner, tokens, active, phase, recognized, raw, text)
    }
}
