package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class PlanOpenAction(
    private val row: MobileTaskRow,
    private val menuState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuState.value = false
        MobilePlanner.open(row.day, row.todo.id)
    }
}
