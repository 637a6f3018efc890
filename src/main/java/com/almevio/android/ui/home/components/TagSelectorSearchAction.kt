/*
 * A callable that writes each received search string straight into the shared searchText state,
 * replacing the previous value.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

internal class TagSelectorSearchAction(
    private val searchText: MutableState<String>,
) : ((String) -> Unit) {
    override fun invoke(it: String) {
        searchText.value = it
    }
}
