/*
 * A zero-argument callback that forwards a break-start confirmation to the TimerViewModel.
 */
package com.almevio.android.ui.timer

import com.almevio.android.viewmodel.TimerViewModel

internal class ConfirmStartBreakAction(
    private val viewModel: TimerViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.confirmStartBreak()
    }
}
