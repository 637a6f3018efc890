/*
 * Flips the show-all flag; a second call restores the original value.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

fun TagSelectorToggleShowAll(showAllTags: MutableState<Boolean>) {
    showAllTags.value = !showAllTags.value
}
