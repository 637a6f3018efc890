/*
 * Provides a shared zero-argument action that does nothing when invoked.
 */
package com.almevio.android.ui.workspace

// No-op default action.
private object MobileImprintContentEmptyAction6 : () -> Unit {
    override fun invoke() = Unit
}
