package com.almevio.android.ui.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo

import java.util.Calendar
import java.util.Date

/**
 * The two MutableState parameters are owned by the caller, and writing to them is the only way a
 * tap in this view reaches outside it. All other inputs are plain values and callbacks fixed for
 * the life of the instance.
 */
class CalendarDayViewLambda(
    private val displayMode: CalendarDisplayMode,
    private val densityVal: Float,
    private val quickAddMinutes: MutableState<Int>,
    private val showQuickAdd: MutableState<Boolean>,
    private val displayDate: Date,
    private val records: List<TimeRecord>,
    private val onRecordClick: (TimeRecord) -> Unit,
    private val onRecordEdit: (TimeRecord) -> Unit,
    private val dateTodos: List<Todo>,
    private val onTodoEdit: (Todo) -> Unit
) {
    /**
     * 1日分の時間表示エリア
     *
     * 左端に時間ラベル列を配置し、表示モードに応じて記録（TimeBlock）と計画（PlanTimeBlock）を描画する。
     * 記録のみモードでは空き時間タップでクイック追加を表示する。
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val displayDate = displayDate
        // 表示対象日が今日かどうか。現在時刻ラインを表示すべきか判定する
        val isToday = dateKeyString(Calendar.getInstance().time) == dateKeyString(displayDate)

        // The fixed height of 1440 dp gives one dp per minute, so minute counts below are used
        // directly as dp offsets and heights.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(1440.dp),
            verticalAlignment = Alignment.Top
        ) {
            // ===== 時間ラベル列 =====
            TimeLabelsColumn()

            // Any mode other than the three handled cases draws only the label column and leaves
            // the rest of the row empty.
            when (displayMode) {
                // === 記録のみモード ===
                // 全幅で記録（TimeBlock）を表示。空き時間タップ→クイック追加。
                CalendarDisplayMode.RECORDS -> {
                    // Keying pointerInput on Unit keeps the same tap detector across
                    // recompositions. It reads the state holders through the instance fields, so
                    // it needs no restart.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .pointerInput(Unit) {
                                // タップ位置の分数を記録し、クイック追加を表示する
                                detectTapGestures { offset ->
                                    quickAddMinutes.value = (offset.y / densityVal).toInt()
                                    // quickAddMinutes is set before showQuickAdd, so the minute is
                                    // already in place when the flag turns on.
                                    showQuickAdd.value = true
                                }
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        TimeGridBackground()
                        // The current-time line is drawn only when the shown day is today.
                        if (isToday) {
                            CurrentTimeLine(1000f)
                        }
                        records.forEach { record ->
                            val startMinutes = record.startTime.minutesFromMidnight()
                            val rawEnd = record.endTime.minutesFromMidnight()
                            // An end at or before the start is read as running past midnight and
                            // is cut at the end of the day. For example, start 23:00 (1380) and
                            // end 01:00 (60) gives 1440 and a height of 60 dp. An end equal to the
                            // start also fills to 1440.
                            val endMinutes = if (rawEnd > startMinutes) rawEnd else 1440f
                            // The 18 dp floor means a five-minute record still gets an 18 dp
                            // block, which then overlaps whatever starts right after it.
                            val duration = (endMinutes - startMinutes).coerceAtLeast(18f)
                            TimeBlock(
                                record = record,
                                top = startMinutes.dp,
                                height = duration.dp,
                                onClick = { onRecordClick(record) },
                                onEdit = { onRecordEdit(record) }
                            )
                        }
                    }
                }

                // === 計画のみモード ===
                // 全幅で計画（PlanTimeBlock）を表示。空き時間タップは効果なし。
                CalendarDisplayMode.TODOS -> {
                    Box(
                        modifier = Modifier
                            .weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        TimeGridBackground()
                        if (isToday) {
                            CurrentTimeLine(1000f)
                        }
                        dateTodos.forEach { todo ->
                            val startMinutes = todo.plannedStartTime.minutesFromMidnight()
                            val rawEnd = todo.plannedEndTime.minutesFromMidnight()
                            // As with records, any end at or before the start, including an end
                            // of exactly 0 (midnight), runs to the end of the day. A plan with no
                            // end keeps the minimum height.
                            val endMinutes = if (rawEnd <= startMinutes && parseISODateTime(todo.plannedEndTime) != null) 1440f else rawEnd
                            val duration = (endMinutes - startMinutes).coerceAtLeast(18f)
                            PlanTimeBlock(
                                todo = todo,
                                top = startMinutes.dp,
                                height = duration.dp,
                                onEdit = { onTodoEdit(todo) }
                            )
                        }
                    }
                }

                // === 両方表示モード ===
                // 左ボックス：記録（TimeBlock）
                // 右ボックス：計画（PlanTimeBlock）
                CalendarDisplayMode.BOTH -> {
                    // 左ボックス（記録）
                    Box(
                        modifier = Modifier
                            .weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        TimeGridBackground()
                        if (isToday) {
                            CurrentTimeLine(1000f)
                        }
                        // Records here use the same end and minimum-height rules as in
                        // records-only mode, but only the click callback is passed. Edit callbacks
                        // are wired only in the single-mode views.
                        records.forEach { record ->
                            val startMinutes = record.startTime.minutesFromMidnight()
                            val rawEnd = record.endTime.minutesFromMidnight()
                            val endMinutes = if (rawEnd > startMinutes) rawEnd else 1440f
                            val duration = (endMinutes - startMinutes).coerceAtLeast(18f)
                            TimeBlock(
                                record = record,
                                top = startMinutes.dp,
                                height = duration.dp,
                                onClick = { onRecordClick(record) }
                            )
                        }
                    }

                    // 中央区切り線
                    Box(
                        modifier = Modifier
                            .width(0.5.dp)
                            .height(1440.dp)
                            .background(MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
                    )

                    // 右ボックス（計画）
                    Box(
                        modifier = Modifier
                            .weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // In the combined view the current-time line is drawn only in the left
                        // records box, not here.
                        TimeGridBackground()
                        dateTodos.forEach { todo ->
                            val startMinutes = todo.plannedStartTime.minutesFromMidnight()
                            val rawEnd = todo.plannedEndTime.minutesFromMidnight()
                            // This is the same end rule as in plans-only mode: an end at or before
                            // the start is moved to 1440 only when plannedEndTime parses as a
                            // date-time.
                            val endMinutes = if (rawEnd <= startMinutes && parseISODateTime(todo.plannedEndTime) != null) 1440f else rawEnd
                            val duration = (endMinutes - startMinutes).coerceAtLeast(18f)
                            PlanTimeBlock(
                                todo = todo,
                                top = startMinutes.dp,
                                height = duration.dp
                            )
                        }
                    }
                }

                // === その他のモード ===
                // 記録・計画は描画しない。
                else -> {

                }
            }
        }
    }
}
