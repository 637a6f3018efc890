/*
 * Stores the latest validity flag for the recurrence inputs in shared state, replacing any earlier
 * value.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class RecurrenceValidChangeHandler(
    private val recurrenceValidState: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        recurrenceValidState.value = value
    }
}
