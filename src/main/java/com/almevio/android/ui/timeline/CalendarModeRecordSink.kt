/*
 * Record callback with an empty body; the record is discarded.
 */
package com.almevio.android.ui.timeline

import com.almevio.android.data.model.TimeRecord

private object CalendarModeRecordSink : (TimeRecord) -> Unit { override fun invoke(record: TimeRecord) {} }
