/*
 * When invoked, stores its fixed date string as the hovered date, replacing any earlier one.
 */
package com.almevio.android.ui.timeline

import androidx.compose.runtime.MutableState

internal class DatePickerHoverAction(
    private val dateStr: String,
    private val hoveredDate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        hoveredDate.value = dateStr
    }
}
