/*
 * Removes tag if present, otherwise appends it, assigning a fresh list so that readers of the
 * state see the change.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

fun TagSelectorToggleTag(
    tag: String,
    internalSelectedTags: MutableState<List<String>>
) {
    val currentTags = internalSelectedTags.value
    internalSelectedTags.value = if (tag in currentTags) {
        currentTags - tag
    } else {
        currentTags + tag
    }
}
