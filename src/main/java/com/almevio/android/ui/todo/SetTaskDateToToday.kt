/*
 * Quick date pick that sets the task date to the supplied today string and collapses the expanded
 * section.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

/** 快速日期选择：设为今天 */
internal class SetTaskDateToToday(
    private val todayDate: String,
    private val taskDate: MutableState<String>,
    private val expandedSection: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        taskDate.value = todayDate
        expandedSection.value = null
    }
}
