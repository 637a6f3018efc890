/*
 * Fills a dropdown menu with one item per day count in rangeOptions; each item shows
 * RangeOptionText and, when clicked, saves that range and closes the menu via
 * SetSyncRangeDaysAction.
 */
package com.almevio.android.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.RangeDropdownMenuContent(
    rangeOptions: List<Int>,
    viewModel: CalendarSyncViewModel,
    context: Context,
    showRangeDropdown: MutableState<Boolean>
) {
    // An empty list leaves the menu with no items.
    rangeOptions.forEach { days ->
        DropdownMenuItem(
            text = { RangeOptionText(days) },
            onClick = SetSyncRangeDaysAction(
                viewModel,
                context,
                days,
                showRangeDropdown
            )
        )
    }
}
