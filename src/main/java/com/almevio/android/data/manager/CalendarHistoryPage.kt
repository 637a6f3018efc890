/*
 * One history page's records plus the page count the loader checks against.
 */
package com.almevio.android.data.manager

import com.almevio.android.data.model.TimeRecord

data class CalendarHistoryPage(val records: List<TimeRecord>, val pages: Int)
