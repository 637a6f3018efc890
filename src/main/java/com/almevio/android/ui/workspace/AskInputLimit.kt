/*
 * Text-change handler that stores the text in askInput, cut to 300 characters.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class AskInputLimit(
    private val askInput: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        askInput.value = text.take(300)
    }
}
