/*
 * A zero-argument callback that tells the TimerViewModel to clear its current error.
 */
package com.almevio.android.ui.timer

import com.almevio.android.viewmodel.TimerViewModel

internal class ClearTimerErrorAction(
    private val viewModel: TimerViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}
