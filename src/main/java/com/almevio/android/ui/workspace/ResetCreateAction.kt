/*
 * Resets creation state: the creating flag goes false and any chosen priority is dropped by
 * setting it to null.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ResetCreateAction(
    private val creatingState: MutableState<Boolean>,
    private val createPriorityState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        creatingState.value = false
        createPriorityState.value = null
    }
}
