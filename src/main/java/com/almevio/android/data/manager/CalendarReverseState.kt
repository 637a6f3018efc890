/*
 * Holds a pending count, zero by default, and an optional error, null by default.
 */
package com.almevio.android.data.manager

data class CalendarReverseState(
    val pending: Int = 0,
    val error: String? = null
)
