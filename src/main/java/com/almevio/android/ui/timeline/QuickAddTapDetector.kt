package com.almevio.android.ui.timeline

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import java.util.Date

/**
 * 双击周视图网格时打开快速添加。
 */
suspend fun PointerInputScope.quickAddTapDetector(
    colWidthPx: Float,
    densityVal: Float,
    weekDays: List<Date>,
    quickAddDay: MutableState<Date?>,
    quickAddMinutes: MutableState<Int>,
    showQuickAdd: MutableState<Boolean>,
) = detectTapGestures(
    onDoubleTap = QuickAddTapAction(colWidthPx, densityVal, weekDays, quickAddDay, quickAddMinutes, showQuickAdd)
)
