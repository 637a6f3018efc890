package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Returns the icon as a composable lambda for the card to place.
 */
fun WeekTodoCardIcon(
    isCompleted: Boolean,
    isNeonNight: Boolean
): @Composable () -> Unit = {
    Icon(
        imageVector = if (isCompleted) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
        contentDescription = "切换完成状态",
        modifier = Modifier.size(18.dp),
        tint = if (isCompleted) Color(0xFF34C759) 
              else if (isNeonNight) Color(0xFF64B5F6).copy(alpha = 0.5f)
              else Color(0xFFCCCCCC)
    )
}
