/*
 * Empty action: running it changes no state and returns Unit.
 */
package com.almevio.android.ui.workspace

private object MobileOrdersEmptyAction3 : Function0<Unit> {
  override fun invoke() {}
}
