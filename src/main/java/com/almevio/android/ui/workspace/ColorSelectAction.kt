/*
 * Click handler that stores the given name as the tag whose color is being chosen and closes the
 * action menu.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class ColorSelectAction(
    private val name: String,
    private val color: MutableState<String?>,
    private val action: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        color.value = name
        action.value = null
    }
}
