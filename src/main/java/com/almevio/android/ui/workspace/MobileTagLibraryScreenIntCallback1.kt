/*
 * An Int callback that does nothing with the value it receives.
 */
package com.almevio.android.ui.workspace

private object MobileTagLibraryScreenIntCallback1 : Function1<Int, Unit> {
    override fun invoke(value: Int) {
        return Unit
    }
}
