/*
 * No-argument callback that calls showDateTimePicker with the current planned-end text and a
 * PlannedEndChange that writes into the same state.
 */
package com.almevio.android.ui.todo

import android.content.Context

import androidx.compose.runtime.MutableState

internal class PlannedEndPicker(
    private val plannedEnd: MutableState<String>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        showDateTimePicker(context, plannedEnd.value, PlannedEndChange(plannedEnd))
    }
}
