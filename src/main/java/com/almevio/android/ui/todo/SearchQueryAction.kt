/*
 * Gives Compose a remembered callback that forwards each search query string to the view model's
 * setSearchQuery.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.almevio.android.viewmodel.TodoViewModel

@Composable
internal fun rememberSetSearchQueryAction(viewModel: TodoViewModel): (String) -> Unit {
    // Keyed on the view model, so recompositions reuse one instance and a different view model
    // gets a new action.
    return remember(viewModel) { SearchQueryAction(viewModel) }
}

private class SearchQueryAction(
    private val viewModel: TodoViewModel
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.setSearchQuery(query)
    }
}
