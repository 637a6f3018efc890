/*
 * Takes no arguments; invoke has no side effects and returns Unit.
 */
package com.almevio.android.ui.workspace

internal object NoOpAction5 : () -> Unit {
    override fun invoke() = Unit
}
