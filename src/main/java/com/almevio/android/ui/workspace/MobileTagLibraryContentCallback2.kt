/*
 * A no-argument callback that does nothing and returns Unit.
 */
package com.almevio.android.ui.workspace

private object MobileTagLibraryContentCallback2 : Function0<Unit> {
    override fun invoke() {
        return Unit
    }
}
