/*
 * A no-argument callback that passes false to writeShowDatePicker for the showDatePicker state
 * owned by the caller.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class HideDatePickerAction(
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        writeShowDatePicker(showDatePicker, false)
    }
}
