/*
 * Calling this object has no effect and reads no state.
 */
package com.almevio.android.ui.workspace

// kotlin/jvm/functions/Function0<kotlin/Unit>
internal object MobileTaskDetailContentLambda10 : () -> Unit {
  override operator fun invoke() {
  }
}
