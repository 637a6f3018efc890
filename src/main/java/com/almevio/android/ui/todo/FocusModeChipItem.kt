/*
 * Renders one chip of a lazy row of focus lengths from a list of minutes and the caller's mode and
 * customMinutes states. The value 0 is the free count-up chip, and any other value picks CUSTOM
 * with that many minutes.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class FocusModeChipItem(
    private val items: List<Int>,
    private val mode: MutableState<LocalFocusMode>,
    private val customMinutes: MutableIntState,
) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val minutes = items[index]
        // 0 minutes stands for the free (count-up) mode
        val isFree = minutes == 0
        val selected = if (isFree) {
            mode.value == LocalFocusMode.FREE
        } else {
            // A custom chip is selected only when mode is CUSTOM and its minutes match. With items
            // 0, 25 and 50 and customMinutes 25, only the 25 chip lights. If mode is FREE, no
            // custom chip lights, even though customMinutes may still hold 25.
            mode.value == LocalFocusMode.CUSTOM && customMinutes.intValue == minutes
        }
        FilterChip(
            selected = selected,
            onClick = {
                if (isFree) {
                    // Choosing free leaves customMinutes unchanged. Tapping a custom chip later
                    // overwrites it.
                    mode.value = LocalFocusMode.FREE
                } else {
                    // Both states are set in one click, so tapping the 50 chip leaves mode CUSTOM
                    // and customMinutes 50, which makes its selected test true.
                    mode.value = LocalFocusMode.CUSTOM
                    customMinutes.intValue = minutes
                }
            },
            label = {
                Text(if (isFree) "正计时" else "$minutes 分")
            },
        )
    }
}
