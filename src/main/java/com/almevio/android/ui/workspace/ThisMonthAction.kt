/*
 * Callback that jumps to the captured todayYm month string.
 */
package com.almevio.android.ui.workspace

private class ThisMonthAction(
    private val onMonthChange: (String) -> Unit,
    private val todayYm: String,
) : () -> Unit {
    override fun invoke() { onMonthChange(todayYm) }
}
