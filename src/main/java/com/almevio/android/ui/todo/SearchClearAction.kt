/*
 * Sends the callback a new query chosen from the query captured at construction.
 */
package com.almevio.android.ui.todo

class SearchClearAction(
    private val onSearchQueryChange: (String) -> Unit,
    private val searchQuery: String
) : () -> Unit {
    override fun invoke() {
        onSearchQueryChange(if (searchQuery.isEmpty()) " " else "")
    }
}
