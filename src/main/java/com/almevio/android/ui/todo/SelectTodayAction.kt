/*
 * Returns a handler that sets the task date to today's string and collapses any open section.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

fun selectTodayAction(todayDate: String, taskDate: MutableState<String>, expandedSection: MutableState<String?>): () -> Unit = {
    taskDate.value = todayDate
    expandedSection.value = null
}
