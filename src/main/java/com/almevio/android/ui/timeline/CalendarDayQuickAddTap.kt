/*
 * Turns a double tap's vertical position into a start minute, stores it, then raises the quick-add
 * flag.
 */
package com.almevio.android.ui.timeline

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlin.math.roundToInt

internal class CalendarDayQuickAddTap(
    private val densityVal: Float,
    private val quickAddMinutes: MutableState<Int>,
    private val showQuickAdd: MutableState<Boolean>
) : (Offset) -> Unit {
    override operator fun invoke(it: Offset) {
        // Converts the tap position to minutes and snaps it to 15-minute steps
        val clamped = ((it.y / densityVal / 60f * 60 / 15f).roundToInt() * 15).coerceIn(0, 1380)
        quickAddMinutes.value = clamped
        showQuickAdd.value = true
    }
}
