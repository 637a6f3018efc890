/*
 * Toggles "color" in the shared section key, so one section shows at a time.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

fun toggleColorSection(expandedSection: MutableState<String?>): () -> Unit = {
    expandedSection.value = if (expandedSection.value == "color") null else "color"
}
