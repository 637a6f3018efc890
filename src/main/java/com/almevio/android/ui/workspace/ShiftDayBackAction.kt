/*
 * Callable that asks onShiftDay to move back one day.
 */
package com.almevio.android.ui.workspace

class ShiftDayBackAction(
    private val onShiftDay: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() = onShiftDay(-1)
}
