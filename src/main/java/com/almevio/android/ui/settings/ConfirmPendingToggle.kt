/*
 * Works as a no-argument callback that closes the first-enable warning and re-applies the toggle
 * the user asked for, using the direction held in shared pending state.
 */
package com.almevio.android.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Confirm the first-enable toggle after user accepts the warning.
 */
internal class ConfirmPendingToggle(
    private val viewModel: CalendarSyncViewModel,
    private val context: Context,
    private val showFirstEnableDialog: MutableState<Boolean>,
    private val pendingToggleDirection: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        showFirstEnableDialog.value = false
        // Re-dispatch the pending toggle.
        val direction = pendingToggleDirection.value
        // Null or any other direction enables nothing, though the dialog stays closed.
        when (direction) {
            "to_tf" -> viewModel.setCalendarToAlmeVioEnabled(context, true)
            "to_cal" -> viewModel.setAlmeVioToCalendarEnabled(context, true)
        }
    }
}
