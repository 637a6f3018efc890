/*
 * Forwards a tapped month's year and month number to the callback; a null callback makes the tap a
 * no-op.
 */
package com.almevio.android.ui.workspace

/** 点一个月格子：把年份和月份通过回调上抛（回调可为空）。 */
internal class MonthPickHandler(
    private val onPickMonth: ((year: Int, month: Int) -> Unit)?,
    private val year: Int,
    private val month: MobileImprintExtras.Month,
) {
    operator fun invoke() {
        onPickMonth?.invoke(year, month.month)
    }
}
