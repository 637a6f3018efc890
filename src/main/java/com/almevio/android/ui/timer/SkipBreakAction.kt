/*
 * Forwards to TimerViewModel.skipBreakAndStartNextWork with no arguments or extra logic.
 */
package com.almevio.android.ui.timer

import com.almevio.android.viewmodel.TimerViewModel

internal class SkipBreakAction(
    private val viewModel: TimerViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.skipBreakAndStartNextWork()
    }
}
