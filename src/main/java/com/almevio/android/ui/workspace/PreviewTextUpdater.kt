/*
 * Turns a text-field edit into preview state: each new string replaces text only while phase is
 * "preview", and only its first 5000 characters are kept.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

class PreviewTextUpdater(
    private val phase: MutableState<String>,
    private val text: MutableState<String>
) : (String) -> Unit {

    override fun invoke(it: String) {
        // Edits are only accepted in the preview phase and are capped at 5000 characters
        if (phase.value == "preview") {
            text.value = it.take(5000)
        }
    }
}
