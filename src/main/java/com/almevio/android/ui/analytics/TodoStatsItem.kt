package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.almevio.android.data.model.TodoAnalyticsStats
import com.almevio.android.data.model.TodoTrendPoint

class TodoStatsItem(
    private val todoStats: State<TodoAnalyticsStats?>,
    private val todoTrendData: State<List<TodoTrendPoint>>,
    private val selectedPeriod: State<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // All three values are read here, so a change to any of these States recomposes this item.
        TodoStatsContent(todoStats.value, todoTrendData.value, selectedPeriod.value)
    }
}
