/*
 * Copies each new search text into the shared Compose state, for use as a (String) -> Unit
 * callback.
 */
package com.almevio.android.ui.recordedit

import androidx.compose.runtime.MutableState

internal class SearchTermChange(
    private val searchTerm: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        searchTerm.value = it
    }
}
