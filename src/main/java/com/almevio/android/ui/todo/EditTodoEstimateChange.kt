/*
 * Stores the raw estimate text as typed; the save handler reads it later.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class EditTodoEstimateChange(
    private val estimateText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        estimateText.value = value
    }
}
