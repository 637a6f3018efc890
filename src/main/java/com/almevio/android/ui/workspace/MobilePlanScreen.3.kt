/*
 * Timeline helpers for the plan screen: they turn pointer positions into minutes of the day,
 * auto-scroll near viewport edges, edit a range's start or end through a time dialog, and render
 * the save button. Every time value is a minute of the day from 0 to 1439, so the timeline and the
 * picker use the same scale.
 */
package com.almevio.android.ui.workspace

import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Converts a pointer position to a minute of the day on the timeline.
private fun pointerMinute(minuteHeight: Float, timelineBounds: MutableState<Rect>, position: Offset): Int =
    ((position.y - timelineBounds.value.top) / minuteHeight).toInt().coerceIn(0, 1439)

// Scrolls the timeline while the pointer is held near the top or bottom edge of the viewport.
private fun edgeScroll(scope: CoroutineScope, viewportBounds: MutableState<Rect>, scroll: ScrollState, position: Offset) {
    // Each call scrolls once by 16 px, so it must be called repeatedly to keep scrolling; with a
    // viewport top of 100, a pointer y of 120 is inside the 40 px band and scrolls up.
    val dy = when {
        position.y < viewportBounds.value.top + 40 -> -16f
        position.y > viewportBounds.value.bottom - 40 -> 16f
        else -> 0f
    }
    if (dy != 0f) {
        scope.launch { scroll.scrollBy(dy) }
    }
}

private fun pickTime(range: MobilePlanRange, context: Context, store: MobilePlanStore, editEnd: Boolean) {
    // This keeps the picker at or before 23:59; an end of 1440 opens at 23:59, since 1439 / 60 =
    // 23 and 1439 % 60 = 59.
    val initial = if (editEnd) range.last.coerceAtMost(1439) else range.first
    TimePickerDialog(context, { _, hour, minute ->
        val value = hour * 60 + minute
        store.editRange(if (editEnd) range.copy(last = value) else range.copy(first = value))
    }, initial / 60, initial % 60, true).show()
}

@Composable
private fun saveButton(store: MobilePlanStore, state: MobilePlanState, modifier: Modifier) {
    // Saving requires readiness, a selection and a draft with no error.
    val enabled = state.ready && state.selected != null && state.draftError == null
    Button(
        onClick = store::save,
        modifier = modifier.heightIn(min = 48.dp).testTag("plan-save"),
        enabled = enabled,
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp)
    ) {
        Text(
            when {
                state.saving -> "保存中…"
                state.editing != null -> "保存调整"
                state.queue.size > 1 -> "保存 ${state.queue.size} 段"
                else -> "保存安排"
            },
            fontSize = 12.sp,
            softWrap = false,
            maxLines = 1
        )
    }
}
