/*
 * Parameterless no-op action; calling invoke on this singleton changes nothing.
 */
package com.almevio.android.ui.workspace

internal object MobileTodoCardLambda3 : (() -> Unit) {
    override fun invoke() = Unit
}
