/*
 * Shows the date picker when invoked, by setting the shared visibility flag to true.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class ShowDatePickerAction(
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = true
    }
}
