/*
 * A callable that replaces the temporary tag set with a new set without its tag; if the tag is
 * absent, the contents stay unchanged.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

private class TagSelectorRemoveTagAction(
    private val tag: String,
    private val tempSelectedTags: MutableState<Set<String>>,
) : (() -> Unit) {
    override fun invoke() {
        tempSelectedTags.value = tempSelectedTags.value - tag
    }
}
