/*
 * Does nothing when called; stands where a Unit callback is required.
 */
package com.almevio.android.ui.workspace

private object MobileOrdersEmptyAction5 : Function0<Unit> {
  override fun invoke() {}
}
