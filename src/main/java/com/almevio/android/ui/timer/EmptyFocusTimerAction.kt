/*
 * A shared do-nothing callback for parameters that require a () -> Unit.
 */
package com.almevio.android.ui.timer

internal object EmptyFocusTimerAction : () -> Unit {
    // No-op callback.
    override fun invoke() {
    }
}
