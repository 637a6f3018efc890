/*
 * Click handler for a history entry: it makes that entry's weekStart the current week in
 * weekState.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class SelectEntryAction(
    private val entry: MobileWeeklyRules.Entry,
    private val weekState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        writeWeek(weekState, entry.weekStart)
    }
}
