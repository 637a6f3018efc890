/*
 * Sets the selected date when tapped; a null date does nothing, so the current selection stays as
 * it was.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class SelectDateAction(
    private val date: String?,
    private val selected: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (date != null) {
            selected.value = date
        }
    }
}
