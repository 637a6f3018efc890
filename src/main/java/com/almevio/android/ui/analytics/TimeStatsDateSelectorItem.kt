package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import java.util.Date

/**
 * Keeps a date and a click callback so that a lazy list item can render DateSelector with them.
 */
internal class TimeStatsDateSelectorItem(
    private val selectedDate: Date,
    private val onDateClick: () -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        DateSelector(selectedDate, onDateClick)
    }
}
