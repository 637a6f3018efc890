/*
 * Callback that sets color to null when invoked.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ColorResetAction(
    private val color: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        color.value = null
    }
}
