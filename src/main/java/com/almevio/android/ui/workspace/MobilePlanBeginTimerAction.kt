package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobilePlanBeginTimerAction(
    private val timer: MobileOpenRecordStore,
    private val b: MobilePlanBlock,
    private val state: MobilePlanState,
    private val store: MobilePlanStore,
    private val action: MutableState<MobilePlanBlock?>,
) : Function0<Unit> {
    override fun invoke() {
        // The timer store gets a reload action for this plan store as its callback.
        timer.begin(b.title, b.todoId, state.day, MobilePlanReloadAction(store))
        action.value = null
    }
}
