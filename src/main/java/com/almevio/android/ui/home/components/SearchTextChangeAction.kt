/*
 * Text-change callback that stores each new search string into the shared searchText state.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

internal class SearchTextChangeAction(
    private val searchText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        searchText.value = text
    }
}
