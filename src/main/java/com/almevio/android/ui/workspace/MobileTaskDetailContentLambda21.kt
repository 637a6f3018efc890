/*
 * Does nothing when invoked; it keeps no fields and has no effects.
 */
package com.almevio.android.ui.workspace

// kotlin/jvm/functions/Function0<kotlin/Unit>
internal object MobileTaskDetailContentLambda21 : () -> Unit {
  override operator fun invoke() {
  }
}
