/*
 * Handles the AlmeVio-to-calendar switch: turning it on while it is off records the pending
 * direction and opens a first-enable dialog, while every other change goes straight to the view
 * model.
 */
package com.almevio.android.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class AlmeVioToCalendarToggleHandler(
    private val viewModel: CalendarSyncViewModel,
    private val context: Context,
    private val tfToCalEnabled: State<Boolean>,
    private val pendingToggleDirection: MutableState<String>,
    private val showFirstEnableDialog: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Turning the direction on from off asks for confirmation first
        if (enabled && !tfToCalEnabled.value) {
            pendingToggleDirection.value = "to_cal"
            showFirstEnableDialog.value = true
        } else {
            viewModel.setAlmeVioToCalendarEnabled(context, enabled)
        }
    }
}
