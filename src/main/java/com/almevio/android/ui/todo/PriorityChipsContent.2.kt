package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.PriorityChipsContent(
    priority: MutableState<Int?>,
    isImportant: MutableState<Boolean?>,
) {
    val currentPriority = priority.value
    val currentIsImportant = isImportant.value
    EisenhowerQuadrantChips(
        priority = currentPriority,
        isImportant = currentIsImportant,
        onChange = remember(priority, isImportant) { priorityChangeHandler(priority, isImportant) }
    )
}
