/*
 * Shared callback that does nothing when invoked and returns Unit.
 */
package com.almevio.android.ui.workspace

internal object MobilePreferencesDefaultAction : () -> Unit {
    override fun invoke() {
    }
}
