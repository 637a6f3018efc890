/*
 * Hands the hovered date to onDateSelected; while none is hovered (null), invoking does nothing.
 */
package com.almevio.android.ui.timeline

import androidx.compose.runtime.MutableState

internal class DatePickerSelectAction(
    private val onDateSelected: (String) -> Unit,
    private val hoveredDate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        hoveredDate.value?.let { onDateSelected(it) }
    }
}
