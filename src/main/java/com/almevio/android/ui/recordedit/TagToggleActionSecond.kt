/*
 * Flips one tag in the selection: present tags are removed, absent ones appended at the end, and a
 * new list replaces the state.
 */
package com.almevio.android.ui.recordedit

import androidx.compose.runtime.MutableState

/** TagSelectorDialog 切换标签选中 */
internal class TagToggleActionSecond(private val tag: String, private val selectedTags: MutableState<List<String>>) {
    operator fun invoke() {
        val current = selectedTags.value
        selectedTags.value = if (tag in current) current - tag else current + tag
    }
}
