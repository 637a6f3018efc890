/*
 * A zero-argument callback that forwards to the view model's finishFromPhaseConfirm with no added
 * logic.
 */
package com.almevio.android.ui.timer

import com.almevio.android.viewmodel.TimerViewModel

internal class FinishFromPhaseConfirmAction(
    private val viewModel: TimerViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.finishFromPhaseConfirm()
    }
}
