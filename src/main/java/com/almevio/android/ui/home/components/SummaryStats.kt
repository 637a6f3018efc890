/*
 * Holds three aggregate counts: records, distinct tags and days with activity.
 */
package com.almevio.android.ui.home.components

data class SummaryStats(
    val totalRecords: Int,
    val totalUniqueTags: Int,
    val activeDays: Int
)
