/*
 * Callback object that copies each string it receives into the planned-start state holder.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

// ========== 计划开始/结束时间选择 ==========

internal class PlannedStartChange(
    private val plannedStart: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        plannedStart.value = it
    }
}
