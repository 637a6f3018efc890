/*
 * A String callback whose invoke ignores its value and returns.
 */
package com.almevio.android.ui.workspace

private object MobileTagLibraryContentStringCallback8 : Function1<String, Unit> {
    override fun invoke(value: String) {
        return Unit
    }
}
