/*
 * Composable row child that shows the given duration label as small 12 sp text, so it must be
 * called inside a RowScope.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class TimePickerDialogDurationLabel(
    private val duration: String
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = duration,
            fontSize = 12.sp
        )
    }
}
