/*
 * Clears the active flag when its effect is disposed. ParseVoiceAction passes this flag to every
 * tokens.isLive check.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

private class ActiveResetDisposable(private val active: MutableState<Boolean>) : DisposableEffectResult {
    override fun dispose() {
        setActive(active, false)
    }
}
