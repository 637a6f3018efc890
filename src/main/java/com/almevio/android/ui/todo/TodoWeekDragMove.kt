/*
 * Adds each drag delta to the shared position, e.g. (10,20) plus (5,-3) gives (15,17).
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class TodoWeekDragMove(
    private val dragPosition: MutableState<Offset>
) : (Offset) -> Unit {
    override fun invoke(dragAmount: Offset) {
        dragPosition.value = dragPosition.value + dragAmount
    }
}
