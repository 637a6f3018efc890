/*
 * An empty callback with no parameters that does nothing when called.
 */
package com.almevio.android.ui.workspace

internal object MobileTaskBoardContentCallback10 : () -> Unit {
    override fun invoke() = Unit
}
