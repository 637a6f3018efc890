/*
 * Callback for a chosen date. It stores the date in the view model first, then passes false to
 * writeShowDatePicker for the caller's showDatePicker state.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.HomeViewModel

internal class SelectDateAction(
    private val viewModel: HomeViewModel,
    private val showDatePicker: MutableState<Boolean>
) : (String) -> Unit {

    override fun invoke(date: String) {
        viewModel.setSelectedDate(date)
        writeShowDatePicker(showDatePicker, false)
    }
}
