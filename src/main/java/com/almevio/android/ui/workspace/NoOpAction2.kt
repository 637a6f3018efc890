/*
 * Takes no arguments; invoke returns Unit and has no effect.
 */
package com.almevio.android.ui.workspace

internal object NoOpAction2 : () -> Unit {
    override fun invoke() = Unit
}
