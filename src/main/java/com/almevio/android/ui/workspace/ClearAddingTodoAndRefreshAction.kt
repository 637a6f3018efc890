package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearAddingTodoAndRefreshAction(
    private val addingTodo: MutableState<Boolean>,
    private val dayModel: MobileWorkspaceViewModel,
    private val selected: MutableState<String>,
    private val monthModel: MobileRangeViewModel,
    private val cells: List<MobileMonthCell>,
    private val month: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        addingTodo.value = false
        refreshDay(dayModel, selected)
        refreshMonth(monthModel, cells, month)
    }
}
