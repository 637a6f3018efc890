/*
 * Forwards each chosen week view mode straight to the view model's setWeekViewMode.
 */
package com.almevio.android.ui.todo

import com.almevio.android.viewmodel.TodoViewModel

class SetWeekViewMode(private val viewModel: TodoViewModel) : (TodoViewModel.WeekViewMode) -> Unit {
    override fun invoke(p1: TodoViewModel.WeekViewMode) = viewModel.setWeekViewMode(p1)
}
