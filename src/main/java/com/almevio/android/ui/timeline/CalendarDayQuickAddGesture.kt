/*
 * Installs double-tap detection on a pointer input scope, routing each double tap to
 * CalendarDayQuickAddTap with the density and both shared states it writes.
 */
package com.almevio.android.ui.timeline

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

private class CalendarDayQuickAddGesture(
    private val densityVal: Float,
    private val quickAddMinutes: MutableState<Int>,
    private val showQuickAdd: MutableState<Boolean>
) {
    suspend operator fun invoke(scope: PointerInputScope) = scope.detectTapGestures(
        onDoubleTap = CalendarDayQuickAddTap(densityVal, quickAddMinutes, showQuickAdd)
    )
}
