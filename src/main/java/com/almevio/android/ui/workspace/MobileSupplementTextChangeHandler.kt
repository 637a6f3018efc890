/*
 * Adapts changeText to a (String) -> Unit callback by binding the form's state holders, so a
 * caller can pass just the new text.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class MobileSupplementTextChangeHandler(
    private val fullPage: Boolean,
    private val text: MutableState<String>,
    private val parseError: MutableState<String?>,
    private val from: MutableLongState,
    private val known: MutableState<List<String>>,
    private val suppressed: MutableState<Set<String>>,
    private val manualTags: MutableState<List<String>>,
    private val tags: MutableState<List<String>>,
    private val to: MutableLongState
) : (String) -> Unit {
    /**
     * Arguments go to changeText in constructor order, with manualTags before tags.
     */
    override fun invoke(newText: String) {
        changeText(fullPage, text, parseError, from, known, suppressed, manualTags, tags, to, newText)
    }

}
