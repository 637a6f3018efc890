/*
 * Does nothing when invoked; it takes no argument and returns Unit.
 */
package com.almevio.android.ui.workspace

private object MobileTagLibraryContentCallback6 : Function0<Unit> {
    override fun invoke() {
        return Unit
    }
}
