/*
 * Ends a focus session on confirmation. It marks the session not running, stops the timer service,
 * closes the abandon prompt, and only then calls onDismiss.
 */
package com.almevio.android.ui.todo

import android.content.Context
import androidx.compose.runtime.MutableState
import com.almevio.android.service.FocusTimerService

internal class ConfirmAbandonAction(
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val isRunning: MutableState<Boolean>,
    private val abandoning: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
    isRunning.value = false
    FocusTimerService.stop(context)
    abandoning.value = false
    onDismiss()
    }
}
