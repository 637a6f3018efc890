/*
 * Wraps a TimerViewModel so that calling this no-argument function clears its error.
 */
package com.almevio.android.ui.timer

import com.almevio.android.viewmodel.TimerViewModel

class ClearErrorAction(private val viewModel: TimerViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}
