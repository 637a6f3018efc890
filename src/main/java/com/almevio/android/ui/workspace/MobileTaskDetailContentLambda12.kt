/*
 * Accepts a TimeRecord and does nothing with it, so invoking it never changes any state.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.TimeRecord

// kotlin/jvm/functions/Function1<com/almevio/android/data/model/TimeRecord, kotlin/Unit>
internal object MobileTaskDetailContentLambda12 : (TimeRecord) -> Unit {
  override operator fun invoke(record: TimeRecord) {
  }
}
