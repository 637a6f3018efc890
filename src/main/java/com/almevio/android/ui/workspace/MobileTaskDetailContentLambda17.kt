/*
 * Does nothing when called and holds no captured values.
 */
package com.almevio.android.ui.workspace

// kotlin/jvm/functions/Function0<kotlin/Unit>
internal object MobileTaskDetailContentLambda17 : () -> Unit {
  override operator fun invoke() {
  }
}
