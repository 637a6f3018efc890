/*
 * Sets the task date to the given today string and sets the expanded section state to null, for
 * use as a no-argument callback.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class SelectTodayDate(
    private val todayDate: String,
    private val taskDateState: MutableState<String>,
    private val expandedSectionState: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        taskDateState.value = todayDate
        expandedSectionState.value = null
    }
}
