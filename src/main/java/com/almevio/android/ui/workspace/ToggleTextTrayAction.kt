/*
 * Flips the shared tray between "text" and empty; any other value, such as "mark", switches it to
 * "text".
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ToggleTextTrayAction(
    private val tray: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        tray.value = if (tray.value == "text") "" else "text"
    }
}
