/*
 * Do-nothing callback that accepts a TimeRecord and ignores it.
 */
package com.almevio.android.ui.timeline

import com.almevio.android.data.model.TimeRecord

private object IgnoreTimeRecord : (TimeRecord) -> Unit {
    override operator fun invoke(record: TimeRecord) {}
}
