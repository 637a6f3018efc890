/*
 * Click handler that opens the captured column's day through the callback.
 */
package com.almevio.android.ui.workspace

internal class DayClickAction(
    private val onOpenDay: (String) -> Unit,
    private val col: MobileTimelineExtras.Column,
) : () -> Unit {
    override fun invoke() {
        onOpenDay(col.day)
    }
}
