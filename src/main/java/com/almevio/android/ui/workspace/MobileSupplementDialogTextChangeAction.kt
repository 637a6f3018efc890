/*
 * Adapts a text-field change callback: each new string is forwarded to
 * mobileSupplementDialogChangeText together with fullPage and the text, parse-error, range and tag
 * state holders.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class MobileSupplementDialogTextChangeAction(
    private val fullPage: Boolean,
    private val text: MutableState<String>,
    private val parseError: MutableState<String?>,
    private val from: MutableLongState,
    private val known: MutableState<List<String>>,
    private val suppressed: MutableState<Set<String>>,
    private val manualTags: MutableState<List<String>>,
    private val tags: MutableState<List<String>>,
    private val to: MutableLongState,
) : Function1<String, Unit> {
    /**
     * fullPage is captured as a plain Boolean, so a new instance is needed for that flag to
     * change.
     */
    override fun invoke(value: String) {
        mobileSupplementDialogChangeText(
            fullPage = fullPage,
            text = text,
            parseError = parseError,
            from = from,
            known = known,
            suppressed = suppressed,
            manualTags = manualTags,
            tags = tags,
            to = to,
            value = value,
        )
    }
}
