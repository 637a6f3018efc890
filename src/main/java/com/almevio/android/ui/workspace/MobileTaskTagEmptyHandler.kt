/*
 * A string callback that ignores its argument and does nothing.
 */
package com.almevio.android.ui.workspace

internal object MobileTaskTagEmptyHandler : (String) -> Unit {
  override fun invoke(input: String): Unit = Unit
}
