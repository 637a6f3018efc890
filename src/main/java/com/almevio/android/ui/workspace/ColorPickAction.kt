/*
 * Click handler that sends the tag name and chosen hex to the model, along with a ColorResetAction
 * that sets color back to null when invoked.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class ColorPickAction(
    private val model: MobileLibraryViewModel,
    private val name: String,
    private val hex: String,
    private val color: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        model.color(name, hex, ColorResetAction(color))
    }
}
