/*
 * Another no-argument callback whose invoke has no effect.
 */
package com.almevio.android.ui.workspace

private object MobileTagLibraryContentCallback3 : Function0<Unit> {
    override fun invoke() {
        return Unit
    }
}
