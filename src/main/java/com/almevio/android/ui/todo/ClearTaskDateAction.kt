/*
 * Returns a handler that empties the task date and collapses any open section.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

fun clearTaskDateAction(taskDate: MutableState<String>, expandedSection: MutableState<String?>): () -> Unit = {
    taskDate.value = ""
    expandedSection.value = null
}
