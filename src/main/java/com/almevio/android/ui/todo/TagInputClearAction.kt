/*
 * Clears a tag search: invoking it first reports an empty tag through the callback, then empties
 * the search text.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

private class TagInputClearAction(
    private val onTagSelected: (String) -> Unit,
    private val searchText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onTagSelected("")
        searchText.value = ""
    }
}
