/*
 * Callback that does nothing when invoked, for slots needing an action.
 */
package com.almevio.android.ui.workspace

private object MobileOrdersEmptyAction1 : Function0<Unit> {
  override fun invoke() {}
}
