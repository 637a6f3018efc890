/*
 * When invoked, marks one fixed date string as hovered by writing it into shared Compose state.
 */
package com.almevio.android.ui.timeline

import androidx.compose.runtime.MutableState

private class DatePickerDateHoverAction(
    private val dateStr: kotlin.String,
    private val hoveredDateDelegate: MutableState<kotlin.String?>
) : () -> kotlin.Unit {
    override fun invoke() {
        hoveredDateDelegate.value = dateStr
    }
}
