/*
 * Returns a handler that opens the "date" section, or collapses it if open.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

fun toggleDateSection(expandedSection: MutableState<String?>): () -> Unit = {
    expandedSection.value = if (expandedSection.value == "date") null else "date"
}
