package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import com.almevio.android.data.model.TodoStatus

internal class MobileTaskStatusCardContent(
    private val row: MobileTaskRow,
    private val busy: Boolean,
    private val colors: ColorScheme,
    private val focus: FocusManager,
    private val onStatus: (TodoStatus) -> Unit
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(
            modifier = Modifier.padding(miniDp(8)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // This fixed order sets the left-to-right placement; if safeStatus holds any other
            // value, no segment is highlighted.
            listOf(
                TodoStatus.PENDING,
                TodoStatus.IN_PROGRESS,
                TodoStatus.COMPLETED,
                TodoStatus.CANCELLED
            ).forEach { status ->
                val selected = row.todo.safeStatus == status
                Surface(
                    onClick = {
                        focus.clearFocus()
                        onStatus(status)
                    },
                    enabled = !busy,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(miniDp(22)),
                    color = if (selected) {
                        colors.primary.copy(alpha = 0.09f)
                    } else {
                        Color.Transparent
                    }
                ) {
                    Text(
                        text = status.displayName,
                        modifier = Modifier.padding(vertical = miniDp(18)),
                        color = if (selected) {
                            colors.primary
                        } else {
                            colors.onSurfaceVariant
                        },
                        fontSize = miniSp(26),
                        fontWeight = if (selected) {
                            FontWeight.ExtraBold
                        } else {
                            FontWeight.Normal
                        },
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
