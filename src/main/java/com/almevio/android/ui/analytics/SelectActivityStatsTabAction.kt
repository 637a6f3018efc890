package com.almevio.android.ui.analytics

/**
 * No-argument callable that always passes ACTIVITY_STATS to the tab-selection callback it wraps.
 */
internal class SelectActivityStatsTabAction(
    private val onTabSelected: (AnalyticsTab) -> Unit
) : () -> Unit {
    override fun invoke() {
        onTabSelected(AnalyticsTab.ACTIVITY_STATS)
    }
}
