/*
 * Hands the edited text to the caller and then closes the dialog, as one callback.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.almevio.android.utils.TokenManager

class ApplyVoiceText(
    private val onApply: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val owner: String,
    private val tokens: TokenManager,
    private val active: MutableState<Boolean>,
    private val text: MutableState<String>
) : () -> Unit {
    override operator fun invoke() {
        // When live returns false, nothing is applied and nothing is dismissed.
        if (!live(owner, tokens, active)) return
        // The text is trimmed first, so "  hi " reaches onApply as "hi"; onDismiss always runs
        // after it.
        onApply(text.value.trim())
        onDismiss()
    }
}
