package com.almevio.android.ui.workspace

data class TimelineSyncEvent(
    val todoId: Int,
    val todoTitle: String,
    val viewDate: String?,
    val status: String,
    val recordId: Int?,
    val startTime: String?,
    val endTime: String?,
    val conflicts: List<TimelineSyncConflict>,
    val freeSlots: List<TimelineSyncFreeSlot>,
    val message: String
)
