/*
 * Callback object that stores each string it receives into the planned-end state holder.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class PlannedEndChange(
    private val plannedEnd: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        plannedEnd.value = it
    }
}
