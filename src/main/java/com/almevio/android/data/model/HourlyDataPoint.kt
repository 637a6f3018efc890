/*
 * Pairs an hour number with a float minutes value; neither has a default.
 */
package com.almevio.android.data.model

data class HourlyDataPoint(
    val hour: Int,
    val minutes: Float
)
