/*
 * Shows the planned start and end times as two form rows under a small caption. Each row displays
 * its state's text and opens a 24-hour time picker when tapped. The picker writes the chosen time
 * into that row's MutableState as zero-padded hour and minute, and the row then recomposes with
 * the new text.
 */
package com.almevio.android.ui.todo

import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Calendar

@Composable
fun ColumnScope.PlannedTimeContent(
    plannedStartState: MutableState<String>,
    context: Context,
    plannedEndState: MutableState<String>
) {
    Text(
        "\u8ba1\u5212\u65f6\u95f4",
        modifier = Modifier.padding(bottom = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 12.sp
    )
    // Each row passes its own state to the picker, so start and end are set independently.
    FormRow("\u5f00\u59cb\u65f6\u95f4", true, { showPlannedTimePicker(context, plannedStartState) }) {
        Text(plannedStartState.value)
    }
    Divider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
    FormRow("\u7ed3\u675f\u65f6\u95f4", true, { showPlannedTimePicker(context, plannedEndState) }) {
        Text(plannedEndState.value)
    }
}

// Opens a time picker and stores the picked time as "HH:mm".
private fun showPlannedTimePicker(context: Context, timeState: MutableState<String>) {
    val calendar = Calendar.getInstance()
    // The picker opens at the current time, not the stored value, and true selects 24-hour mode,
    // so 9:05 PM is saved as "21:05".
    TimePickerDialog(
        context,
        { _, hour, minute ->
            timeState.value = String.format("%02d:%02d", hour, minute)
        },
        calendar.get(Calendar.HOUR_OF_DAY),
        calendar.get(Calendar.MINUTE),
        true
    ).show()
}
