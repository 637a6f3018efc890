/*
 * Applies a chosen CircadianSuggestion. Its content goes through changeText, and a non-blank tag
 * is then added to both the manual and full tag lists.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

class SuggestionApplier(
    private val fullPage: Boolean,
    private val text: MutableState<String>,
    private val parseError: MutableState<String>,
    private val from: MutableLongState,
    private val known: MutableState<List<String>>,
    private val suppressed: MutableState<Set<String>>,
    private val manualTags: MutableState<List<String>>,
    private val tags: MutableState<List<String>>,
    private val to: MutableLongState
) : (CircadianSuggestion) -> Unit {
    override fun invoke(h: CircadianSuggestion) {
        changeText(fullPage, text, parseError, from, known, suppressed, manualTags, tags, to, h.content)
        // Blank tags are skipped, so no empty entry reaches normalize. The tag is appended after
        // changeText runs, so it lands on top of whatever tag lists changeText left.
        if (h.tag.isNotBlank()) {
            setManualTags(manualTags, MobileTaskTagRules.normalize(manualTags.value + h.tag))
            setTags(tags, MobileTaskTagRules.normalize(tags.value + h.tag))
        }
    }
}
