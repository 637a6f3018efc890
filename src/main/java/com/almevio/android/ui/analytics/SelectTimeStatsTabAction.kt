package com.almevio.android.ui.analytics

/**
 * No-argument callable that always passes TIME_STATS to the tab-selection callback it wraps.
 */
internal class SelectTimeStatsTabAction(
    private val onTabSelected: (AnalyticsTab) -> Unit
) : () -> Unit {
    override fun invoke() {
        onTabSelected(AnalyticsTab.TIME_STATS)
    }
}
