/*
 * Holds an insights period key, its start and end, and its day list.
 */
package com.almevio.android.ui.workspace

data class MobileInsightsPeriod(
    val key: String,
    val start: String,
    val end: String,
    val days: List<String>,
) {
    val label: String get() = MobileInsightsExtras.label(key)
}
