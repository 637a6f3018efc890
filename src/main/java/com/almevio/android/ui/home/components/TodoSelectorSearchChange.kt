/*
 * Copies every search-field change straight into the shared search text, with no trimming or
 * filtering.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

internal class TodoSelectorSearchChange(
    private val searchText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        searchText.value = it
    }
}
