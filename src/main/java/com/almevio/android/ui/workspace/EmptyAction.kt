/*
 * Singleton no-op action: invoking it does nothing and returns Unit.
 */
package com.almevio.android.ui.workspace

internal object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
