/*
 * A TimeRecord callback that ignores its record and does nothing.
 */
package com.almevio.android.ui.home.components

import com.almevio.android.data.model.TimeRecord

private object DayTimelineSectionNoOpRecordCallback : (TimeRecord) -> Unit {
    override fun invoke(record: TimeRecord) = Unit
}
