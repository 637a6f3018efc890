/*
 * A reusable callback that does nothing, for places that need an action.
 */
package com.almevio.android.ui.workspace

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
