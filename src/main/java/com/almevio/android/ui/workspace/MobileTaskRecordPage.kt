/*
 * Holds one page of time records and their total; page and hasMore default to null.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.TimeRecord

data class MobileTaskRecordPage(
    val records: List<TimeRecord> = emptyList(),
    val total: Int = 0,
    val page: Int? = null,
    val pageSize: Int = 100,
    val hasMore: Boolean? = null
)
