/*
 * Provides another shared zero-argument action whose invocation has no effect.
 */
package com.almevio.android.ui.workspace

// No-op default action.
private object MobileImprintContentEmptyAction8 : () -> Unit {
    override fun invoke() = Unit
}
