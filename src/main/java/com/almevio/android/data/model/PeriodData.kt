/*
 * Describes a named period whose range and date bounds are plain strings.
 */
package com.almevio.android.data.model

data class PeriodData(
    val period: String,
    val name: String,
    val range: String,
    val startDate: String,
    val endDate: String,
    val vipRequired: Boolean = false
)
