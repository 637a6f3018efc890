/*
 * Clears focus, with force so a focused field can't keep it, then raises the flag that shows the
 * date picker.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

private fun pickDate(focus: FocusManager, showDatePicker: MutableState<Boolean>) {
    focus.clearFocus(force = true)
    showDatePicker.value = true
}
