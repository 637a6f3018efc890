/*
 * Text-change callback that stores each new string in the given MutableState, replacing the
 * previous value.
 */
package com.almevio.android.ui.timeline

import androidx.compose.runtime.MutableState

private class CalendarQuickAddContentChange(private val contentState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        contentState.value = it
    }
}
