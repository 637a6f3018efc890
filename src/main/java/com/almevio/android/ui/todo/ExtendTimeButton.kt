/*
 * Text button that runs ExtendTimeAction when tapped, clearing the time-up flag and lengthening
 * the custom session.
 */
package com.almevio.android.ui.todo

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ExtendTimeButton(
    private val timeUp: MutableState<Boolean>,
    private val customMinutes: MutableIntState,
    private val elapsedSeconds: MutableIntState
) {
    @Composable
    operator fun invoke() {
    // Keyed on all three state objects, so the remembered action always writes to the states
    // currently passed in. It reads their values only when clicked, so value changes need no new
    // instance.
    val onClick = remember(timeUp, customMinutes, elapsedSeconds) {
        ExtendTimeAction(timeUp, customMinutes, elapsedSeconds)
    }
    TextButton(
        onClick = onClick,
        content = { androidx.compose.material3.Text("\u518d\u5904\u7406\u4e00\u4f1a") }
    )
    }
}
