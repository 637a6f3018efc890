/*
 * Groups a month navigation icon and two text labels for a date picker sheet as object vals, each
 * built once and returned as the same instance on every read.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.almevio.android.ui.theme.primary

internal object ComposableSingletonsHomeDatePickerSheet {

    /**
     * The tint comes from the app theme's primary value, not from MaterialTheme.
     */
    internal val previousMonthIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ChevronLeft,
            contentDescription = "上个月",
            tint = primary,
        )
    }

    /**
     * Both labels take RowScope so they can fill a row-based content slot.
     */
    internal val backToTodayLabel: @Composable RowScope.() -> Unit = {
        Text("回到今天")
    }

    internal val confirmLabel: @Composable RowScope.() -> Unit = {
        Text("确认")
    }
}
