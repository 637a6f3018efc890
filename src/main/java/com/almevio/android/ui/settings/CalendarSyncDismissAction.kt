/*
 * Dismiss handler for the same dialog: it clears the shared flag and leaves every sync setting as
 * it was.
 */
package com.almevio.android.ui.settings

import androidx.compose.runtime.MutableState

/** 仅关闭弹窗（不执行任何操作）。 */
internal class CalendarSyncDismissAction(
    private val showFirstEnableDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowFirstEnableDialog(showFirstEnableDialog, false)
    }
}
