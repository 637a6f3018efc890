/*
 * Forwards a category id to the view model as the selected category; a null id is passed on as is.
 */
package com.almevio.android.ui.todo

import com.almevio.android.viewmodel.TodoViewModel

internal class SetSelectedCategory3(private val viewModel: TodoViewModel) :
        (Int?) -> Unit {
    override fun invoke(categoryId: Int?) {
        viewModel.setSelectedCategory(categoryId)
    }
}
