/*
 * Works as a no-argument callback that hides the first-enable warning without applying any pending
 * toggle.
 */
package com.almevio.android.ui.settings

import androidx.compose.runtime.MutableState

/**
 * Dismiss the first-enable dialog.
 */
internal class DismissFirstEnableDialog(
    private val showFirstEnableDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showFirstEnableDialog.value = false
    }
}
