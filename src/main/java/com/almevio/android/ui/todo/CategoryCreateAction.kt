/*
 * Forwards each entered category name to the view model's createCategory, packaged as a function
 * object callers can hold and reuse.
 */
package com.almevio.android.ui.todo

import com.almevio.android.viewmodel.TodoViewModel

internal class CategoryCreateAction(
    private val viewModel: TodoViewModel
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.createCategory(name)
    }
}
