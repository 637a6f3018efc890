/*
 * Forwards each chosen date straight to the view model's setSelectedWeekDate.
 */
package com.almevio.android.ui.todo

import com.almevio.android.viewmodel.TodoViewModel

import java.util.Date

class SetSelectedWeekDate(private val viewModel: TodoViewModel) : (Date) -> Unit {
    override fun invoke(p1: Date) = viewModel.setSelectedWeekDate(p1)
}
