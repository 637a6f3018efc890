/*
 * No-op zero-argument callback; invoking it has no effect at all.
 */
package com.almevio.android.ui.workspace

private object MobileOrdersEmptyAction2 : Function0<Unit> {
  override fun invoke() {}
}
