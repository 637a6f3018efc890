/*
 * Applies a chosen CircadianSuggestion to the dialog. Its content goes through changeText
 * together with the text, range and tag holders. Then its tag, if it has one, is appended to both
 * the manual tag list and the displayed tag list.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

@Suppress("FunctionName", "FunctionNaming", "FunctionParameterNaming", "TooManyFunctions", "ViewModelForwarding")
internal class MobileSupplementDialogSuggestionApplier(
    private val fullPage: Boolean,
    private val textState: MutableState<String>,
    private val parseErrorState: MutableState<String?>,
    private val fromState: MutableLongState,
    private val knownState: MutableState<List<String>>,
    private val suppressedState: MutableState<Set<String>>,
    private val manualTagsState: MutableState<List<String>>,
    private val tagsState: MutableState<List<String>>,
    private val toState: MutableLongState
) : (CircadianSuggestion) -> Unit {
    override fun invoke(suggestion: CircadianSuggestion) {
        changeText(fullPage, textState, parseErrorState, fromState, knownState, suppressedState, manualTagsState, tagsState, toState, suggestion.content)
        // A blank tag, such as "" or "  ", skips both tag updates, so only the text changes.
        if (suggestion.tag.isNotBlank()) {
            // The tag lists are read after changeText runs, so the append builds on whatever
            // that call left. For example, manual tags ["work"] and tag "sleep" give
            // normalize(["work", "sleep"]).
            setManualTags(manualTagsState,MobileTaskTagRules.normalize(getManualTags(manualTagsState) + suggestion.tag))
            setTags(tagsState,MobileTaskTagRules.normalize(getTags(tagsState) + suggestion.tag))
        }
    }
}
