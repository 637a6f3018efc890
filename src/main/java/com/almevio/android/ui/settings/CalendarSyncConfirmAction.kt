/*
 * Confirms the first-enable calendar sync dialog: it clears the dialog flag through
 * setShowFirstEnableDialog, then uses the stored toggle direction to pick which sync direction the
 * view model turns on.
 */
package com.almevio.android.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState

internal fun setShowFirstEnableDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/** 先关闭弹窗，再根据 pendingToggleDirection 调用对应操作。 */
internal class CalendarSyncConfirmAction(
    private val viewModel: CalendarSyncViewModel,
    private val context: Context,
    private val showFirstEnableDialog: MutableState<Boolean>,
    private val pendingToggleDirection: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setShowFirstEnableDialog(showFirstEnableDialog, false)
        // Any value other than "to_tf" or "to_cal" only closes the dialog and enables nothing.
        when (pendingToggleDirection.value) {
            "to_tf" -> viewModel.setCalendarToAlmeVioEnabled(context, true)
            "to_cal" -> viewModel.setAlmeVioToCalendarEnabled(context, true)
        }
    }
}
