package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

/**
 * Callback that writes edited text into the shared MutableState, so anything reading that state
 * sees the truncated value.
 */
private class MobileTimerEditContentSetter(private val contentState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        // Content is capped at 5000 characters.
        contentState.value = it.take(5000)
    }
}
