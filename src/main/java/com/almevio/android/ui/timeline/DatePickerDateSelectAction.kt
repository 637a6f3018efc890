/*
 * Selects whatever date is currently hovered by passing it to the callback.
 */
package com.almevio.android.ui.timeline

import androidx.compose.runtime.MutableState

private class DatePickerDateSelectAction(
    private val onDateSelected: (kotlin.String) -> kotlin.Unit,
    private val hoveredDateDelegate: MutableState<kotlin.String?>
) : () -> kotlin.Unit {
    override fun invoke() {
        val hovered = hoveredDateDelegate.value
        // If nothing is hovered, invoking does nothing.
        if (hovered != null) onDateSelected(hovered)
    }
}
