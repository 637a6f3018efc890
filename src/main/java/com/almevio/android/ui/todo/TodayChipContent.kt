/*
 * Builds the inner content of a "today" chip, with an icon stacked above a label and centred. When
 * the task date equals today's string, both turn Primary and the label turns medium weight, so the
 * chip reads as selected.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.almevio.android.ui.theme.Primary

/**
 * The check is plain string equality on taskDate's value, so the chip recomposes when that state
 * changes. An empty or differently formatted date leaves it unselected.
 */
fun todayChipContent(todayDate: String, taskDate: MutableState<String>): @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 16dp icon has no content description, so only the label text names the chip.
        Icon(
            imageVector = Icons.Filled.Today,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = if (taskDate.value == todayDate) Primary else MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(modifier = Modifier.height(2.dp))
        Text(
            text = "今天",
            color = if (taskDate.value == todayDate) Primary else MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            fontWeight = if (taskDate.value == todayDate) FontWeight.Medium else FontWeight.Normal
        )
    }
}
