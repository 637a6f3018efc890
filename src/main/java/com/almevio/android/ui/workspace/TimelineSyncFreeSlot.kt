/*
 * Value type giving string start and end times plus a length in minutes.
 */
package com.almevio.android.ui.workspace

data class TimelineSyncFreeSlot(
    val startTime: String,
    val endTime: String,
    val durationMinutes: Int
)
