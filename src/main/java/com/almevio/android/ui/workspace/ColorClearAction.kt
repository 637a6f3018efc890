/*
 * Handler that sets color to null, ending color selection.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class ColorClearAction(
    private val color: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        color.value = null
    }
}
