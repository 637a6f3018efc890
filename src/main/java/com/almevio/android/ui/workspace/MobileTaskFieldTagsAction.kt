/*
 * Clears keyboard focus, then asks the caller to open the TAGS field.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.focus.FocusManager

private class MobileTaskFieldTagsAction(
    private val focus: FocusManager,
    private val onField: (MobileTaskField) -> Unit
) : () -> Unit {
    override fun invoke() {
        focus.clearFocus()
        onField(MobileTaskField.TAGS)
    }
}
