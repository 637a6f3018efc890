/*
 * Does nothing when called and captures no state at all.
 */
package com.almevio.android.ui.workspace

// kotlin/jvm/functions/Function0<kotlin/Unit>
internal object MobileTaskDetailContentLambda20 : () -> Unit {
  override operator fun invoke() {
  }
}
