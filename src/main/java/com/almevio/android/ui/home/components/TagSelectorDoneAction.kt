/*
 * A callable that passes the temporary tag set to onTagsSelected, reading the state when it is
 * invoked rather than when it is constructed.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

private class TagSelectorDoneAction(
    private val onTagsSelected: ((Set<String>) -> Unit),
    private val tempSelectedTags: MutableState<Set<String>>,
) : (() -> Unit) {
    override fun invoke() {
        onTagsSelected(tempSelectedTags.value)
    }
}
