/*
 * Accepts a MobileTaskField and ignores it, so invoking it has no effect at all.
 */
package com.almevio.android.ui.workspace

// kotlin/jvm/functions/Function1<com/almevio/android/ui/workspace/MobileTaskField, kotlin/Unit>
internal object MobileTaskDetailContentLambda23 : (MobileTaskField) -> Unit {
  override operator fun invoke(field: MobileTaskField) {
  }
}
