/*
 * Forwards each changed search query to the view model's search text, without changing it.
 */
package com.almevio.android.ui.tag

import com.almevio.android.viewmodel.TagManagementViewModel

internal class SearchTextChangedAction(
    private val viewModel: TagManagementViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.setSearchText(query)
    }
}
