/*
 * Flips one tag's membership in a shared Compose list state by assigning a new list rather than
 * changing the old one.
 */
package com.almevio.android.ui.recordedit

import androidx.compose.runtime.MutableState

/** Toggles [tag] in/out of the internal selection list (select-if-absent, deselect-if-present). */
internal class ToggleTagAction(
    private val tag: String,
    private val internalSelectedTags: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() {
        internalSelectedTags.value = if (internalSelectedTags.value.contains(tag)) {
            // Minus drops only the first equal element, e.g. [a, b] with b toggled gives [a].
            internalSelectedTags.value - tag
        } else {
            internalSelectedTags.value + tag
        }
    }
}
