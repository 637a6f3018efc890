/*
 * Takes no arguments; invoke does nothing and returns Unit.
 */
package com.almevio.android.ui.workspace

internal object NoOpAction4 : () -> Unit {
    override fun invoke() = Unit
}
