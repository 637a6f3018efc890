/*
 * Saves a time record through the repository, and throws if the returned Result is a failure.
 */
package com.almevio.android.ui.todo

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.repository.RecordRepository

internal suspend fun createEndFocusRecord(
    recordRepository: RecordRepository, record: TimeRecord,
) {
    recordRepository.createRecord(record).getOrThrow()
}
