/*
 * A single shared no-argument callback that does nothing when invoked.
 */
package com.almevio.android.ui.settings

private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
