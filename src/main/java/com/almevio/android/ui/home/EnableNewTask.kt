/*
 * Callback that sets the shared new-task Compose flag to true.
 */
package com.almevio.android.ui.home

internal class EnableNewTask(
    private val newTask: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        newTask.value = true
    }
}
