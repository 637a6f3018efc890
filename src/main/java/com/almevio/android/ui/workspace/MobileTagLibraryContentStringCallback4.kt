/*
 * Takes a String value and ignores it, returning Unit immediately.
 */
package com.almevio.android.ui.workspace

private object MobileTagLibraryContentStringCallback4 : Function1<String, Unit> {
    override fun invoke(value: String) {
        return Unit
    }
}
