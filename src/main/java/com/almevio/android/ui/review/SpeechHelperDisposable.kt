/*
 * Disposal result for a Compose DisposableEffect: it destroys the speech helper when the effect
 * leaves composition or its keys change.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.DisposableEffectResult
import com.almevio.android.utils.SpeechRecognitionHelper

class SpeechHelperDisposable(
    private val speechHelper: SpeechRecognitionHelper
) : DisposableEffectResult {
    override fun dispose() {
        speechHelper.destroy()
    }
}
