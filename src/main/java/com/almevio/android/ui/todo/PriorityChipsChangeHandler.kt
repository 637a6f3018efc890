/*
 * A callback object that writes a chosen priority and importance pair into two Compose state
 * holders in a single call.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class PriorityChipsChangeHandler(
    private val priorityState: MutableState<Int?>,
    private val isImportantState: MutableState<Boolean?>
) : Function2<Int?, Boolean?, Unit> {
    override fun invoke(priority: Int?, isImportant: Boolean?) {
        priorityState.value = priority
        isImportantState.value = isImportant
    }
}
