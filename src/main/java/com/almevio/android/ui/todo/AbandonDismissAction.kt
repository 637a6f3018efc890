/*
 * Callback that cancels the abandon prompt by clearing abandoning, without touching isRunning or
 * the timer service.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class AbandonDismissAction(
    private val abandoning: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
    abandoning.value = false
    }
}
