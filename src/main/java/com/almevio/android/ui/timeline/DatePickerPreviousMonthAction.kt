/*
 * Moves the displayed month back by one, keeping a 1-based month and its year in shared state.
 */
package com.almevio.android.ui.timeline

import androidx.compose.runtime.MutableState

private class DatePickerPreviousMonthAction(
    private val displayMonthDelegate: MutableState<kotlin.Int>,
    private val displayYearDelegate: MutableState<kotlin.Int>
) : () -> kotlin.Unit {
    override fun invoke() {
        // Month 1 wraps to 12 and decrements the year.
        if (displayMonthDelegate.value == 1) {
            displayYearDelegate.value--; displayMonthDelegate.value = 12
        } else {
            displayMonthDelegate.value--
        }
    }
}
