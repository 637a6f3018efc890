/*
 * Writes a new list without the first occurrence of tag; an absent tag changes nothing.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

fun TagSelectorRemoveTag(
    tag: String,
    internalSelectedTags: MutableState<List<String>>
) {
    internalSelectedTags.value = internalSelectedTags.value - tag
}
