/*
 * A no-argument callback that forwards each invocation to the wrapped action.
 */
package com.almevio.android.ui.workspace

internal class MobileTaskTagClearAction(
    private val action: () -> Unit,
) : () -> Unit {
  override fun invoke() {
    action()
  }
}
