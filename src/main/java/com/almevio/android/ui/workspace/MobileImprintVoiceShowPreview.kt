/*
 * Callback that only switches phase to "preview" and leaves the text state unchanged.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

class MobileImprintVoiceShowPreview(
    private val phase: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        phase.value = "preview"
    }
}
