/*
 * Same toggle as TagSelectorToggleTag: a present tag loses its first occurrence, an absent one is
 * appended, and a new list is assigned.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

fun TagSelectorToggleTagItem(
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
