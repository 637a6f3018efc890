/*
 * Callback that reports the month before the captured year and month through onMonthChange.
 */
package com.almevio.android.ui.workspace

private class PrevMonthAction(
    private val onMonthChange: (String) -> Unit,
    private val year: Int,
    private val month: Int,
) : () -> Unit {
    override fun invoke() { onMonthChange(shiftMonth(year, month, -1)) }
}
