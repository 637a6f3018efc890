/*
 * A shared () -> Unit that does nothing when called.
 */
package com.almevio.android.ui.workspace

internal object NoOpAction : Function0<Unit> {
    override fun invoke() {}
}
