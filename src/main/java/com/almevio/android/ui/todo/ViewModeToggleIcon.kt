/*
 * Draws the view toggle icon from the current view mode: LIST mode shows the grid icon, and every
 * other mode shows the list icon, with a fixed content description.
 */
package com.almevio.android.ui.todo

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.almevio.android.viewmodel.TodoViewModel

class ViewModeToggleIcon(private val viewMode: TodoViewModel.ViewMode) {
    @Composable
    fun Content() {
        Icon(
            if (viewMode == TodoViewModel.ViewMode.LIST) Icons.Default.GridView
            else Icons.Default.List,
            "视图切换"
        )
    }
}
