/*
 * Feeds the current priority and importance to EisenhowerQuadrantChips and routes its change
 * callback into the same two states.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.PriorityChipsContent(
    priorityState: MutableState<Int?>,
    isImportantState: MutableState<Boolean?>
) {
    // 우선순위 및 긴급/중요
    EisenhowerQuadrantChips(
        priority = priorityState.value,
        isImportant = isImportantState.value,
        onChange = remember(priorityState, isImportantState) {
            // Keyed on both state holders, so the same handler is reused across recompositions and
            // rebuilt only when a different holder is passed.
            PriorityChipsChangeHandler(priorityState, isImportantState)
        }
    )
}
