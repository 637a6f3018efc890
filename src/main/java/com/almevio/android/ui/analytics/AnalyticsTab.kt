package com.almevio.android.ui.analytics

/**
 * The two analytics tabs that SelectTabAction stores and the fixed-tab actions pass on.
 */
enum class AnalyticsTab {
    TIME_STATS,
    ACTIVITY_STATS
}
