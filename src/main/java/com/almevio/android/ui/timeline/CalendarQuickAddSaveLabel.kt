/*
 * Content for a save button: a small white spinner while isSavingState is true, otherwise the
 * label text. The state is read inside the composable, so the content recomposes when the flag
 * changes.
 */
package com.almevio.android.ui.timeline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class CalendarQuickAddSaveLabel(private val isSavingState: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        if (isSavingState.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text("保存", fontSize = 14.sp)
        }
    }
}
