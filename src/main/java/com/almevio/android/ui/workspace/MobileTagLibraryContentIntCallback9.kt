/*
 * Accepts an Int and ignores it, returning Unit with no effect.
 */
package com.almevio.android.ui.workspace

private object MobileTagLibraryContentIntCallback9 : Function1<Int, Unit> {
    override fun invoke(value: Int) {
        return Unit
    }
}
