/*
 * Callback that reports the month after the captured year and month through onMonthChange.
 */
package com.almevio.android.ui.workspace

private class NextMonthAction(
    private val onMonthChange: (String) -> Unit,
    private val year: Int,
    private val month: Int,
) : () -> Unit {
    override fun invoke() { onMonthChange(shiftMonth(year, month, +1)) }
}
