/*
 * Flips the shared tray between "mark" and empty; any other value, such as "text", switches it to
 * "mark".
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ToggleMarkTrayAction(
    private val tray: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        tray.value = if (tray.value == "mark") "" else "mark"
    }
}
