package com.almevio.android.ui.todo

import com.almevio.android.viewmodel.TodoViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class LoadTodosForDate6(private val viewModel: TodoViewModel) :
        (Date) -> Unit {
    override fun invoke(selectedDate: Date) {
        // Locale.US keeps the digits Western whatever the device locale, while the device's
        // default time zone decides which day the Date falls on.
        val dateString = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedDate)
        viewModel.loadTodosForDate(dateStr = dateString)
    }
}
