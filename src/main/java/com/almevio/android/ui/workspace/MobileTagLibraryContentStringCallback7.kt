/*
 * Accepts a String and discards it without any side effect.
 */
package com.almevio.android.ui.workspace

private object MobileTagLibraryContentStringCallback7 : Function1<String, Unit> {
    override fun invoke(value: String) {
        return Unit
    }
}
