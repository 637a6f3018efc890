/*
 * Sets the task date to an empty string and sets the expanded section state to null, as a
 * no-argument callback.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class ClearTaskDate(
    private val taskDateState: MutableState<String>,
    private val expandedSectionState: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        taskDateState.value = ""
        expandedSectionState.value = null
    }
}
