/*
 * Moves the selected date state by the given day count, computed by MobileWorkspaceRules.addDays
 * from its current value.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileTimelineShiftDate(private val date: MutableState<String>) : (Int) -> Unit {
    override fun invoke(days: Int) {
        date.value = MobileWorkspaceRules.addDays(date.value, days)
    }
}
