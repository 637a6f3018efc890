/*
 * A half-open time range [start, end) used by the timeline filters.
 */
package com.almevio.android.viewmodel

import java.util.Date

data class DateRange(val start: Date, val end: Date)
