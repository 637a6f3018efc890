/*
 * A half-open time range [start, end) of the timeline's filters.
 */
package com.almevio.android.viewmodel

import java.util.Date

data class DateRange(
    val start: Date,
    val end: Date
)
