/*
 * Invoking this object does nothing; it carries no fields.
 */
package com.almevio.android.ui.workspace

// kotlin/jvm/functions/Function0<kotlin/Unit>
internal object MobileTaskDetailContentLambda13 : () -> Unit {
  override operator fun invoke() {
  }
}
