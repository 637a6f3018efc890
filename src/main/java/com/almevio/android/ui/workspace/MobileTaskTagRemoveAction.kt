/*
 * Binds one tag to a removal callback, producing a no-argument click handler.
 */
package com.almevio.android.ui.workspace

internal class MobileTaskTagRemoveAction(
    private val remove: (String) -> Unit,
    private val tag: String,
) : () -> Unit {
  override fun invoke() {
    remove(tag)
  }
}
