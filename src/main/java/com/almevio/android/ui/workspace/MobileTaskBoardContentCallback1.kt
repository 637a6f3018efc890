/*
 * A shared no-op for argument-less callbacks: invoking it does nothing.
 */
package com.almevio.android.ui.workspace

internal object MobileTaskBoardContentCallback1 : () -> Unit {
    override fun invoke() = Unit
}
