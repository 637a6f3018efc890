/*
 * Holds the aggregated insight figures, in minutes, plus the per-category breakdown.
 */
package com.almevio.android.ui.workspace

data class MobileInsightsSummary(val minutes: Double, val count: Int, val activeDays: Int, val average: Double, val rating: Double?, val rated: Int, val days: Map<String, Double>, val categories: List<MobileInsightsCategory>, val tasks: MobileInsightsExtras.TodoSummary? = null) {
    val totalTasks: Int get() = tasks?.total ?: 0
}
