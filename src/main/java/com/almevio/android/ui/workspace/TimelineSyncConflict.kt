/*
 * Value type pairing an id and content with start and end times held as strings.
 */
package com.almevio.android.ui.workspace

data class TimelineSyncConflict(
    val id: Int,
    val content: String,
    val startTime: String,
    val endTime: String
)
