/*
 * Shows a small today icon above a label, and highlights both when the task date equals the today
 * string. It only reads taskDateState and never writes it, so changing the date is left to the
 * caller.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.primary

// 今天 chip
@Composable
internal fun TodayDateChip(
    todayDate: String,
    taskDateState: MutableState<String>
) {
    Column(
        modifier = Modifier.padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val todayIcon: ImageVector = Icons.Default.Today
        // Selection is plain string equality, so today must be formatted exactly like the stored
        // task date. For example, if both hold the same text, the tint becomes primary; if they
        // differ in any character, it stays onSurfaceVariant.
        val iconTint: Color =
            if (taskDateState.value == todayDate) primary else MaterialTheme.colorScheme.onSurfaceVariant
        Icon(
            imageVector = todayIcon,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = iconTint
        )
        Spacer(Modifier.height(2.dp))
        // The same comparison is repeated for the label color and weight, so the icon and the
        // label always switch state together.
        val textColor: Color =
            if (taskDateState.value == todayDate) primary else MaterialTheme.colorScheme.onSurfaceVariant
        Text(
            text = "今天",
            color = textColor,
            fontSize = 12.sp,
            fontWeight = if (taskDateState.value == todayDate) FontWeight.Medium else FontWeight.Normal
        )
    }
}
