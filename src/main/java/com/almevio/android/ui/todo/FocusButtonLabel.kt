/*
 * Picks the focus button's text from pendingRecord. It tests the same condition that
 * FocusToggleAction branches on, so the label and the action stay in step.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.TimeRecord

class FocusButtonLabel(
    private val pendingRecord: MutableState<TimeRecord?>,
) {

    @Composable
    operator fun RowScope.invoke() {
        // Reading pendingRecord.value during composition makes the label recompose whenever the
        // record is set or cleared.
        val label = if (pendingRecord.value != null) "重试未完成的保存" else "开始专注"
        Text(
            text = label,
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
