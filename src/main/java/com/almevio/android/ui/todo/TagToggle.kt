/*
 * Produces the click handler for one tag chip. It computes the next tag list from the current
 * selection and passes it to chooseTags, along with the raw text, today and the tag-list states.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState
import com.almevio.android.ui.workspace.MobileTaskTagRules

// Removes the tag when it is picked, otherwise adds it and normalizes the selection.
internal fun tagToggle(
    picked: Boolean,
    tag: String,
    selectedTags: MutableState<List<String>>,
    raw: MutableState<String>,
    today: String,
    availableTags: MutableState<List<String>>,
    manualTags: MutableState<List<String>>,
    suppressedTags: MutableState<Set<String>>
): () -> Unit = {
    chooseTags(
        raw,
        today,
        availableTags,
        manualTags,
        suppressedTags,
        selectedTags,
        if (picked) {
            // List minus removes only the first match, so a tag listed twice keeps one copy. This
            // branch's result also skips MobileTaskTagRules.selection.
            selectedTags.value - tag
        } else {
            // Appending puts the tag last, for example [a] plus b gives [a, b], before the rules
            // see the list.
            MobileTaskTagRules.selection(selectedTags.value + tag)
        }
    )
}
