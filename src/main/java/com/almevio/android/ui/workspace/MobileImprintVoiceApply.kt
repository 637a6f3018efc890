/*
 * Click handler that passes the trimmed raw text to onApply, then always dismisses.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.almevio.android.utils.TokenManager

class MobileImprintVoiceApply(
    private val onApply: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val owner: String,
    private val tokens: TokenManager,
    private val active: MutableState<Boolean>,
    private val raw: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Blank text or a failed live check skips onApply: "  " is dropped, and " hi " applies as
        // "hi".
        if (live(owner, tokens, active) && raw.value.isNotBlank()) {
            onApply(raw.value.trim())
        }
        onDismiss()
    }
}
