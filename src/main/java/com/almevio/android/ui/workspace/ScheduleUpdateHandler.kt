/*
 * Replaces the whole schedule draft held in Compose state, so readers of that state recompose.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ScheduleUpdateHandler(
    private val scheduleState: MutableState<MobileScheduleDraft>
) : (MobileScheduleDraft) -> Unit {
    override fun invoke(value: MobileScheduleDraft) {
        scheduleState.value = value
    }
}
