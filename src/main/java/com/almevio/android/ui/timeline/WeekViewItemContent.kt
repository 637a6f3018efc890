package com.almevio.android.ui.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo
import androidx.compose.ui.unit.times
import java.util.Calendar
import java.util.Date

/**
 * Adds the week view's single 24-hour grid item:
 *
 *   item {
 *       Row(Modifier.fillMaxWidth().height(1440.dp)) {
 *           TimeLabelsColumn()
 *           // Data columns area (pointer input only in RECORDS mode)
 *           Box(Modifier.weight(1f).then(if (RECORDS) Modifier.pointerInput(weekDays) {...} else Modifier)) {
 *               TimeGridBackground()
 *               repeat(7) { col -> ... }     // vertical day-divider lines
 *               today current-time line
 *               if (RECORDS) records forEach {...} else plans forEach {...}
 *           }
 *       }
 *   }
 */
internal fun LazyListScope.buildWeekViewItemContent(
    displayMode: CalendarDisplayMode,
    weekDays: List<Date>,
    colWidthPx: Float,
    densityVal: Float,
    quickAddDay: MutableState<Date>,
    quickAddMinutes: MutableState<Int>,
    showQuickAdd: MutableState<Boolean>,
    colWidth: Dp,
    recordsByDate: Map<String, List<TimeRecord>>,
    onRecordClick: (TimeRecord) -> Unit,
    onRecordEdit: (TimeRecord) -> Unit,
    todos: List<Todo>,
    onTodoEdit: (Todo) -> Unit,
) {
    item {
        // The 1440 dp height is 24 × 60, so a minute count converted straight to dp is its
        // vertical position.
        Row(modifier = Modifier.fillMaxWidth().height(1440.dp)) {
            // Time labels
            TimeLabelsColumn()

            // Data area
            Box(
                modifier = Modifier
                    .weight(1f)
                    .then(
                        if (displayMode == CalendarDisplayMode.RECORDS) Modifier.pointerInput(weekDays) {
                            // The gesture coroutine restarts only when weekDays changes; it gets
                            // the three quick-add states so a touch can set the day, the minute
                            // and the visibility flag.
                            quickAddGesture(colWidthPx, densityVal, weekDays, quickAddDay, quickAddMinutes, showQuickAdd)
                        } else Modifier
                    ),
            ) {
                // Drawn first so the dividers, time line and blocks sit on top of it.
                TimeGridBackground()

                // Vertical day-divider lines
                for (col in 0..6) {
                    // Each divider sits at the left edge of its column, for example column 3 at 3
                    // × colWidth.
                    Box(
                        modifier = Modifier.width(0.5.dp).height(1440.dp).offset(x = col * colWidth)
                            .background(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
                    )
                }

                // Current time line for today's column
                val todayCol = weekDays.indexOfFirst { d ->
                    dateKeyString(Calendar.getInstance().time) == dateKeyString(d)
                }
                // todayCol is −1 when no day in weekDays has today's date key, so weeks other than
                // the current one show no time line.
                if (todayCol >= 0) {
                    Box(modifier = Modifier.offset(x = todayCol * colWidth, y = currentTimeMinutes().dp)) {
                        CurrentTimeLine(colWidth = colWidth)
                    }
                }

                // Blocks for each day
                if (displayMode == CalendarDisplayMode.RECORDS) {
                    for ((col, day) in weekDays.withIndex()) {
                        val key = dateKeyString(day)
                        // Days with no entry in the map yield an empty list and draw nothing.
                        val records = recordsByDate[key].orEmpty()
                        for (r in records) {
                            val startMin = minutesFromMidnight(r.startTime)
                            val endMin = minutesFromMidnight(r.endTime)
                            // Same end-of-day and 18-minute rules as plan blocks; a record from
                            // 09:00 to 09:10 gives 550 − 540 = 10, raised to 18.
                            val dur = ((if (endMin > startMin) endMin else 1440f) - startMin).coerceAtLeast(18f)
                            // Record blocks take their column offset as a parameter, while plan
                            // blocks are wrapped in an offset Box instead.
                            WeekTimeBlock(
                                record = r,
                                colOffsetX = col * colWidth,
                                startMinutes = startMin.dp,
                                colWidth = colWidth,
                                durationMinutes = dur.dp,
                                onClick = { onRecordClick(r) },
                                onEditPress = { onRecordEdit(r) }
                            )
                        }
                    }
                } else {
                    // plan mode
                    val allTodos = todos
                    for ((col, day) in weekDays.withIndex()) {
                        val key = dateKeyString(day)
                        val dayPlans = allTodos.filter { t ->
                            val d = parseISODateTime(t.plannedStartTime)
                            // A parsable planned start decides the day; otherwise the plan's
                            // taskDate string must equal the column's key.
                            if (d != null) dateKeyString(d) == key else t.taskDate == key
                        }
                        // Plans matched by taskDate but lacking either planned time are left off
                        // the grid, since they have no position or height.
                        for (p in dayPlans.filter { it.plannedStartTime != null && it.plannedEndTime != null }) {
                            val startMin = minutesFromMidnight(p.plannedStartTime)
                            val endMin = minutesFromMidnight(p.plannedEndTime)
                            // A plan whose end is not after its start, including one ending at
                            // midnight, runs to the end of the day. For 22:00 to 01:00 that gives 1440 − 1320 =
                            // 120. Any other plan uses its own end, and every block is at least 18
                            // minutes tall.
                            val dur = ((if (endMin <= startMin) 1440f else endMin) - startMin).coerceAtLeast(18f)
                            // Week plan block, offset to its day column
                            Box(modifier = Modifier.offset(x = colWidth * col)) { WeekPlanBlock(
                                    todo = p,
                                    startMinutes = startMin.dp,
                                    colWidth = colWidth,
                                    durationMinutes = dur.dp,
                                    onEditPress = { onTodoEdit(p) },
                                ) }
                        }
                    }
                }
            }
        }
    }
}
