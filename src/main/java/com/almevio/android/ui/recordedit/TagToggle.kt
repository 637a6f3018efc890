/*
 * Toggles one fixed tag in or out of a shared list state on each call.
 */
package com.almevio.android.ui.recordedit

import androidx.compose.runtime.MutableState

internal class TagToggle(
    private val tag: String,
    private val internalSelectedTags: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke(): Unit = run {
        if (internalSelectedTags.value.contains(tag)) {
            // Minus removes only the first matching entry and returns a new list.
            internalSelectedTags.value = internalSelectedTags.value - tag
        } else {
            internalSelectedTags.value = internalSelectedTags.value + tag
        }
    }
}
