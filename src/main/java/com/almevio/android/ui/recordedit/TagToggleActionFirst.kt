/*
 * Toggles one tag in the dialog's selection: a present tag is removed, an absent one appended, and
 * a new list replaces the state.
 */
package com.almevio.android.ui.recordedit

import androidx.compose.runtime.MutableState

/** TagSelectorDialog 切换标签选中 */
internal class TagToggleActionFirst(private val tag: String, private val selectedTags: MutableState<List<String>>) {
    operator fun invoke() {
        val current = selectedTags.value
        selectedTags.value = if (tag in current) current - tag else current + tag
    }
}
