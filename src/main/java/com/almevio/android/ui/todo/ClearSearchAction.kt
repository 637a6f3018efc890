/*
 * Resets the search by passing an empty tag to onTagSelected and then emptying the search text.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

private class ClearSearchAction(
    private val onTagSelected: (String) -> Unit,
    private val searchText: MutableState<String>
) : () -> Unit {
    override operator fun invoke() {
                                                        // The tag callback runs before the text is cleared.
                                                        onTagSelected("")
        searchText.value = ""

                                                }
}
