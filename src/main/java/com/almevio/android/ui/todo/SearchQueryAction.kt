package com.almevio.android.ui.todo

import com.almevio.android.viewmodel.TodoViewModel

private class SearchQueryAction(
    private val viewModel: TodoViewModel
) : (String) -> Unit {
    override fun invoke(query: String) {
        // Every change, including an empty query, is forwarded unfiltered.
        viewModel.setSearchQuery(query)
    }
}
