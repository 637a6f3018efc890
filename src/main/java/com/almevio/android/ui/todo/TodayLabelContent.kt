/*
 * Shows a calendar icon and a label naming the chosen date when it lies far out, or a fixed label
 * otherwise.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almevio.android.ui.workspace.MobileWorkspaceRules
import com.almevio.android.ui.workspace.miniSp

@Composable
private fun RowScope.TodayLabel(today: String, date: MutableState<String>) {
    Icon(Icons.Outlined.CalendarMonth, null, modifier = Modifier.size(16.dp))
    // This is a plain string comparison, so it follows date order only for zero-padded yyyy-MM-dd
    // values. The date appears only past today plus six days, and an empty date always gets the
    // fixed label.
    Text(if (date.value > MobileWorkspaceRules.addDays(today, 6)) date.value else "其他日期", fontSize = miniSp(24))
}
