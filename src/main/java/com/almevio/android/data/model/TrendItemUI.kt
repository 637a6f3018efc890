/*
 * One bar of the analytics duration trend or heatmap: its label, date (MM-dd) and hours.
 */
package com.almevio.android.data.model

data class TrendItemUI(
    val name: String,
    val date: String,
    val hours: Float
)
