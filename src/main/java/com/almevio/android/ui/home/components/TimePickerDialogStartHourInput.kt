/*
 * Stores typed text in the shared start hour only if it parses to 0..23; any other input leaves
 * the state unchanged.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

internal class TimePickerDialogStartHourInput(
    private val startHour: MutableState<Int>
) : (String) -> Unit {
    override fun invoke(it: String) {
        it.toIntOrNull()?.takeIf { hour -> hour in 0..23 }?.let { hour ->
            startHour.value = hour
        }
    }
}
