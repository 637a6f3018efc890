/*
 * Adds one lazy-list row for each preset focus length and draws each as a chip. Selection and
 * clicks both go through the shared mode state. The value 0 in the preset list marks the custom
 * entry, which reads customMinutes instead of a fixed length.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class FocusDurationItems(
    private val mode: MutableState<LocalFocusMode>,
    private val customMinutes: MutableIntState
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
    val durations = listOf(25, 45, 60, 0)
    scope.items(
        count = durations.size,
        itemContent = { index -> FocusDurationItem(durations, mode, customMinutes)(index) }
    )
    }
}

private class FocusDurationItem(
    private val durations: List<Int>,
    private val mode: MutableState<LocalFocusMode>,
    private val customMinutes: MutableIntState
) {
    @Composable
    operator fun invoke(index: Int) {
        val minutes = durations[index]
        // For 0, the chip counts as selected whenever the mode is Custom, whatever its minutes.
        // Clicking it starts Custom with the current customMinutes value.
        val selected = if (minutes == 0) (mode.value is LocalFocusMode.Custom) else mode.value.isDuration(minutes)
        FocusDurationChip(
            minutes = minutes,
            selected = selected,
            customMinutes = customMinutes.intValue,
            onClick = {
                mode.value = if (minutes == 0) LocalFocusMode.Custom(customMinutes.intValue) else LocalFocusMode.Duration(minutes)
            }
        )
    }
}
