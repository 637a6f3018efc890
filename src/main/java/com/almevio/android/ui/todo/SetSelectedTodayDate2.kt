/*
 * Forwards a newly picked Date, unconverted, to the view model as its selected today date.
 */
package com.almevio.android.ui.todo

import com.almevio.android.viewmodel.TodoViewModel
import java.util.Date

internal class SetSelectedTodayDate2(private val viewModel: TodoViewModel) :
        (Date) -> Unit {
    override fun invoke(newDate: Date) {
        viewModel.setSelectedTodayDate(date = newDate)
    }
}
