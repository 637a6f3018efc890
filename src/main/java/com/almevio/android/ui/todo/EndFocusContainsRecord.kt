/*
 * Checks with the open-record API whether a record is already present, by sending it as a single
 * timer body.
 */
package com.almevio.android.ui.todo

import android.content.Context
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.ui.workspace.MobileOpenRecordAPI
import com.almevio.android.ui.workspace.MobileTimerBody

internal suspend fun containsEndFocusRecord(context: Context, record: TimeRecord): Boolean {
    // startTime and endTime are force-unwrapped, so the record must carry both, or a
    // NullPointerException is thrown before the API is called.
    return MobileOpenRecordAPI(context).contains(
        listOf(
            MobileTimerBody(
                startTime = record.startTime!!, endTime = record.endTime!!, content = record.content,
                tags = record.tags, todoId = record.todoId,
            ),
        ),
    )
}
