package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

/**
 * All sections share one key, so opening "priority" replaces whichever section was open.
 */
fun togglePrioritySection(expandedSection: MutableState<String?>): () -> Unit = {
    expandedSection.value = if (expandedSection.value == "priority") null else "priority"
}
