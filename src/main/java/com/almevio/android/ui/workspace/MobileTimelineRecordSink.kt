/*
 * Singleton no-op for callbacks that require a TimeRecord parameter but should do nothing.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.TimeRecord

/** 忽略传入记录的空回调。 */
internal object MobileTimelineRecordSink : (TimeRecord) -> Unit {

    override fun invoke(record: TimeRecord) = Unit
}
