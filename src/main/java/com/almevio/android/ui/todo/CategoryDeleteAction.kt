/*
 * Passes a category id to the view model's deleteCategory, packaged as a function object that can
 * be handed to the UI.
 */
package com.almevio.android.ui.todo

import com.almevio.android.viewmodel.TodoViewModel

internal class CategoryDeleteAction(
    private val viewModel: TodoViewModel
) : (Int) -> Unit {
    override fun invoke(categoryId: Int) {
        viewModel.deleteCategory(categoryId)
    }
}
