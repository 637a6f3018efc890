/*
 * Renders a dialog body for picking a start time and an end time. It has a title row with a close
 * icon, two labelled TimeSelector rows, and cancel and confirm buttons. The hour and minute values
 * live in four MutableState holders owned by the caller. Each TimeSelector reads them and writes
 * changes straight back, so the caller sees each edit as it happens. Dismissing goes through
 * onDismiss. Confirming formats the current state into two zero-padded hour:minute strings and
 * passes them to onTimeSelected.
 */
package com.almevio.android.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.almevio.android.ui.theme.Primary
import com.almevio.android.ui.theme.TextPrimary
import com.almevio.android.ui.theme.TextSecondary

private class TimePickerDialogContent(
    var startHour: MutableState<Int>,
    var startMinute: MutableState<Int>,
    var endHour: MutableState<Int>,
    var endMinute: MutableState<Int>,
    var onDismiss: () -> Unit,
    var onTimeSelected: (String, String) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.Companion.padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Companion.Start
        ) {
            Row(
                modifier = Modifier
                    .Companion
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Companion.CenterVertically
            ) {
                Text(
                    text = "选择时间",
                    color = TextPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Companion.Bold
                )
                // The close icon and the cancel button both call onDismiss. Nothing in this class
                // resets the four state values on dismissal.
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, "关闭", tint = TextSecondary)
                }
            }
            Spacer(Modifier.Companion.height(16.dp))

            Text(
                "开始时间",
                color = TextPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Companion.Medium
            )
            Spacer(Modifier.Companion.height(8.dp))
            // Hour and minute are read from state at composition time. The change lambdas write
            // into the same holders, which triggers recomposition with the new values. The end
            // selector below follows the same pattern with its own pair of holders.
            TimeSelector(
                hour = startHour.value,
                minute = startMinute.value,
                onHourChange = { startHour.value = it },
                onMinuteChange = { startMinute.value = it }
            )
            Spacer(Modifier.Companion.height(16.dp))

            Text(
                "结束时间",
                color = TextPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Companion.Medium
            )
            Spacer(Modifier.Companion.height(8.dp))
            TimeSelector(
                hour = endHour.value,
                minute = endMinute.value,
                onHourChange = { endHour.value = it },
                onMinuteChange = { endMinute.value = it }
            )
            Spacer(Modifier.Companion.height(20.dp))

            // Both buttons use weight(1f), so they split the row width equally after the 12dp gap
            // between them.
            Row(
                modifier = Modifier
                    .Companion
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Companion.Top
            ) {
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.Companion.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = TextSecondary
                    )
                ) { Text("取消") }

                // State is read at click time and each part is padded to two digits. For example,
                // start 9 and 5 with end 17 and 30 gives "09:05" and "17:30". padStart never
                // shortens a value, so 123 stays "123". The values are formatted as they are, with
                // no range or order checks in this class.
                Button(
                    onClick = {
                        onTimeSelected(
                            "${startHour.value.toString().padStart(2, '0')}:${
                                startMinute.value.toString().padStart(2, '0')
                            }", "${endHour.value.toString().padStart(2, '0')}:${
                                endMinute.value.toString().padStart(2, '0')
                            }"
                        )
                    },
                    modifier = Modifier.Companion.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = Primary)
                ) { Text("确定") }
            }
        }
    }
}
