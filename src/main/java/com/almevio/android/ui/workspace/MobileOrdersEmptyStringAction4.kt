/*
 * String callback that ignores its argument and has no effect.
 */
package com.almevio.android.ui.workspace

private object MobileOrdersEmptyStringAction4 : Function1<String, Unit> {
  override fun invoke(it: String) {}
}
