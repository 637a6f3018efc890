/*
 * Draws one hour-grid cell as a column holding an action menu, the row title and a short status
 * label. The menu's visibility is the Boolean state passed in. The long-press handler sets it to
 * true when it is built with the same state object. Either menu item or a dismiss sets it back to
 * false.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.almevio.android.data.model.TimeRecord

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class MobileHourGridRowContent(
    private val state: MutableState<Boolean>,
    private val row: MobileTimelineItem,
    private val onRepeat: (TimeRecord) -> Unit,
    private val onOpen: (MobileTimelineItem) -> Unit,
) {

    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The menu is shown only while the state is true. Its surface colour is forced to full
            // alpha so the background is never translucent.
            DropdownMenu(
                expanded = state.value,
                onDismissRequest = { state.value = false },
                modifier = Modifier.background(MaterialTheme.colorScheme.surface.copy(alpha = 1f)),
            ) {
                // Copying to a local lets the null check smart-cast. A row without a record gives
                // an empty menu even if the state is true.
                val record = row.record
                if (record != null) {
                    // Both items clear the state before calling back, so the menu closes whatever
                    // the callback does.
                    DropdownMenuItem(
                        text = MobileTimelineScreenText.addSameLength(),
                        onClick = {
                            state.value = false
                            onRepeat(record)
                        },
                    )
                    DropdownMenuItem(
                        text = MobileTimelineScreenText.editTime(),
                        onClick = {
                            state.value = false
                            onOpen(row)
                        },
                    )
                }
            }
            Text(
                text = row.title,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall,
            )
            // Label priority: a running row wins. Next, a row with no task shows its start time.
            // Any other row is labelled as planned.
            Text(
                text = when {
                    row.running -> "正在做"
                    // The start is read as epoch milliseconds and formatted in the device's
                    // default time zone. For example, a start at 09:05 local time shows "09:05".
                    row.task == null -> SimpleDateFormat("HH:mm", Locale.US).format(Date(row.start))
                    else -> "计划"
                },
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
