/*
 * Click callback that shifts the day forward by one via onShiftDay.
 */
package com.almevio.android.ui.workspace

internal class NextDayAction(
    private val onShiftDay: (Int) -> Unit,
) : () -> Unit {

    override fun invoke() = onShiftDay(1)
}
