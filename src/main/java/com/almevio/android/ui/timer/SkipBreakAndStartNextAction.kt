/*
 * Forwards to skipBreakAndStartNextWork, which is the same view-model call SkipBreakAction makes.
 */
package com.almevio.android.ui.timer

import com.almevio.android.viewmodel.TimerViewModel

internal class SkipBreakAndStartNextAction(
    private val viewModel: TimerViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.skipBreakAndStartNextWork()
    }
}
