/*
 * Click handler for a history row that first clears any swiped row, then either shows the
 * membership offer for a locked row or opens the row's day.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class RowClickAction(
    private val rowLocked: Boolean,
    private val onMembership: () -> Unit,
    private val modernMini: Boolean,
    private val row: MobileImprintHistoryCard,
    private val onDay: (String) -> Unit,
    private val swipedKeyState: MutableState<String?>,
    private val pendingReaderDayState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        swipedKeyState.value = null
        // Locked rows lead to the membership offer instead of opening the day
        if (rowLocked) {
            onMembership()
        } else {
            // In modernMini mode the row's date is stored as the pending reader day before onDay
            // runs.
            if (modernMini) pendingReaderDayState.value = row.date
            onDay(row.date)
        }
    }
}
