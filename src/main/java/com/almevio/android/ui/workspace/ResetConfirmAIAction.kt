/*
 * Callback that turns the AI confirmation flag off through setConfirmAI, whatever its current
 * value.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class ResetConfirmAIAction(private val confirmAI: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setConfirmAI(confirmAI, false)
    }
}
