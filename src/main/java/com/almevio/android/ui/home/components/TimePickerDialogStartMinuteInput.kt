/*
 * Stores typed text in the shared start minute only if it parses to 0..59; blank, non-numeric or
 * out-of-range input is ignored.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

internal class TimePickerDialogStartMinuteInput(
    private val startMinute: MutableState<Int>
) : (String) -> Unit {
    override fun invoke(it: String) {
        it.toIntOrNull()?.takeIf { minute -> minute in 0..59 }?.let { minute ->
            startMinute.value = minute
        }
    }
}
