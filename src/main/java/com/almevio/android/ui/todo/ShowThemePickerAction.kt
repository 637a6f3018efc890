/*
 * Gives a callback that sets the caller's theme-picker flag to true. The action is remembered per
 * state object.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember

@Composable
internal fun rememberShowThemePickerAction(
    showThemePicker: MutableState<Boolean>
): () -> Unit {
    return remember(showThemePicker) {
        ShowThemePickerAction(showThemePicker)
    }
}

@Stable
private class ShowThemePickerAction(
    private val showThemePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Calling it again while the flag is already true changes nothing.
        showThemePicker.value = true
    }
}
