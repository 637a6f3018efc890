/*
 * Closes the new-task entry by setting the shared newTask flag back to false whenever this
 * no-argument callback runs.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

@Suppress("KotlinFunctionalInterfaceFix")
internal class DismissNewTask(
    private val newTask: MutableState<Boolean>,
) : Function0<Unit> {
    @Suppress("KotlinFunctionalInterfaceFix")
    override fun invoke() {
        newTask.value = false
    }
}
