/*
 * Provides a shared callback that accepts a text value and ignores it.
 */
package com.almevio.android.ui.workspace

// No-op default text callback.
private object MobileImprintContentTextLambda : (String) -> Unit {
    override fun invoke(text: String) = Unit
}
