/*
 * Stores typed text in the shared end minute only if it parses to 0..59; any other input leaves
 * the state unchanged.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

internal class TimePickerDialogEndMinuteInput(
    private val endMinute: MutableState<Int>
) : (String) -> Unit {
    override fun invoke(it: String) {
        it.toIntOrNull()?.takeIf { minute -> minute in 0..59 }?.let { minute ->
            endMinute.value = minute
        }
    }
}
