package com.almevio.android.ui.workspace

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo

data class MobileTimelineItem(
    val key: String,
    val start: Long,
    val end: Long,
    val title: String,
    val record: TimeRecord? = null,
    val task: Todo? = null,
    val running: Boolean = false,
    val plan: MobilePlanBlock? = null,
) {
    /**
     * An item built from only key, times and title reports true; setting any backing source or
     * running makes it false.
     */
    val gap: Boolean get() = record == null && task == null && !running && plan == null
}
