/*
 * Delete item callback that hides the menu by clearing its state, then invokes the delete action.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileTimelineMenuDelete(
    private val onDelete: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        menu.value = false
        onDelete()
    }
}
