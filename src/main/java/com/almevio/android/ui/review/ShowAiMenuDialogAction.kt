/*
 * Callback that sets the shared showAIMenuDialog flag to true and never clears it.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState

internal class ShowAiMenuDialogAction(private val showAIMenuDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showAIMenuDialog.value = true
    }
}
