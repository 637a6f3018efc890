/*
 * Writes each new slider value straight into the shared progress state.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class EditTodoProgressChange(
    private val progress: MutableState<Float>,
) : (Float) -> Unit {
    override fun invoke(next: Float) {
        progress.value = next
    }
}
