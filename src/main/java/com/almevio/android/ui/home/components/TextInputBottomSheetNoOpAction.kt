/*
 * A zero-argument action that does nothing, for any () -> Unit parameter.
 */
package com.almevio.android.ui.home.components

internal object TextInputBottomSheetNoOpAction : Function0<Unit> {
    override fun invoke() {
        // Intentionally do nothing
    }
}
