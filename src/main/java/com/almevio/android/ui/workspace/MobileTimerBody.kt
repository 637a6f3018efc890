/*
 * Describes one timing record sent to the server, and checks whether it matches another record
 * field by field.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.ui.me.MobileOverview

data class MobileTimerBody(
    val startTime: String,
    val endTime: String,
    val content: String,
    val tags: List<String>,
    val originalText: String? = null,
    val todoId: Int? = null
) {
    /**
     * Times are compared by their MobileOverview.timestamp values, so equal instants written
     * differently still match. Tags are compared as normalized sets, which ignores order and
     * duplicates.
     */
    fun matches(
        start: String,
        end: String,
        title: String,
        taskID: Int?,
        recordTags: List<String>
    ) =
        MobileOverview.timestamp(startTime) == MobileOverview.timestamp(start) &&
            MobileOverview.timestamp(endTime) == MobileOverview.timestamp(end) &&
            content == title &&
            todoId == taskID &&
            MobileRecordTags.normalize(tags).toSet() == MobileRecordTags.normalize(recordTags).toSet()
}
