/*
 * Click handler that stores the name as the tag pending delete confirmation and closes the action
 * menu.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class DeleteConfirmAction(
    private val name: String,
    private val deleting: MutableState<String?>,
    private val action: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        deleting.value = name
        action.value = null
    }
}
