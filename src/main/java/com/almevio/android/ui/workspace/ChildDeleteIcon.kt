package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.almevio.android.data.model.Todo

private class ChildDeleteIcon(private val child: Todo, private val colors: ColorScheme) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            Icons.Outlined.DeleteOutline,
            "删除子任务：${child.title}",
            Modifier.size(16.dp),
            tint = colors.onSurfaceVariant
        )
    }
}
