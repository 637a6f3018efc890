/*
 * Supplies the trailing icons of a top bar as a RowScope composable object. The refresh button
 * reloads month and day through RefreshMonthAndDayAction, and the settings button calls onNative.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TopBarActions(
    private val onNative: () -> Unit,
    private val monthModel: MobileRangeViewModel,
    private val cells: List<MobileMonthCell>,
    private val month: MutableState<String>,
    private val dayModel: MobileWorkspaceViewModel,
    private val selected: MutableState<String>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // A new RefreshMonthAndDayAction is built on each recomposition and captures the current
        // models and states, so a tap always refreshes the month before the day.
        IconButton(
            onClick = RefreshMonthAndDayAction(monthModel, cells, month, dayModel, selected),
        ) {
            Icon(Icons.Default.Refresh, contentDescription = "刷新")
        }
        IconButton(onClick = onNative) {
            Icon(Icons.Default.Settings, contentDescription = "原生入口")
        }
    }
}
