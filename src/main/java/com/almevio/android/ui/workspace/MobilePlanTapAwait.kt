/*
 * Waits for the down pointer to lift as a tap, following only the change with the down's id.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

import kotlin.jvm.internal.Ref

suspend fun AwaitPointerEventScope.awaitTap(
    origin: Offset,
    canceled: Ref.BooleanRef,
    down: androidx.compose.ui.input.pointer.PointerInputChange,
): Boolean {
    while (true) {
        val event = awaitPointerEvent()

        // A pointer that goes away returns false and leaves canceled unset.
        val change = event.changes.firstOrNull { it.id == down.id } ?: return false

        // Consumed or moved past touch slop counts as canceled.
        if (change.isConsumed ||
            (change.position - origin).getDistance() > viewConfiguration.touchSlop
        ) {
            canceled.element = true
            return false
        }

        if (!change.pressed) {
            return true
        }
    }
}
