/*
 * Copies every search-field edit straight into shared state, with no trimming or filtering.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

class TodoSearchChange(private val searchText: MutableState<String>) : ((String) -> Unit) {
    override fun invoke(it: String) {
        searchText.value = it
    }
}
