/*
 * Adds one tag to both the manual tag list and the full tag list, and normalizes each list with
 * MobileTaskTagRules.normalize.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

@Suppress("FunctionName", "FunctionNaming", "FunctionParameterNaming", "TooManyFunctions", "ViewModelForwarding")
private class MobileSupplementDialogTagAdder(
    private val manualTagsState: MutableState<List<String>>,
    private val tagsState: MutableState<List<String>>
) : (String) -> Unit {
    override fun invoke(tag: String) {
        // Unlike the suggestion path, this path does not check for a blank tag.
        setManualTags(manualTagsState,MobileTaskTagRules.normalize(getManualTags(manualTagsState) + tag))
        setTags(tagsState,MobileTaskTagRules.normalize(getTags(tagsState) + tag))
    }
}
