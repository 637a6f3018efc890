/*
 * A no-argument callback with an empty body that changes nothing.
 */
package com.almevio.android.ui.workspace

private object MobileTagLibraryContentCallback5 : Function0<Unit> {
    override fun invoke() {
        return Unit
    }
}
