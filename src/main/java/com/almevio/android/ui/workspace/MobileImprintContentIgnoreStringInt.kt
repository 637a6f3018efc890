/*
 * Provides a shared callback taking text and a position that discards both.
 */
package com.almevio.android.ui.workspace

// No-op default callback that ignores both arguments.
private object MobileImprintContentIgnoreStringInt : (String, Int) -> Unit {
    override fun invoke(text: String, position: Int) = Unit
}
