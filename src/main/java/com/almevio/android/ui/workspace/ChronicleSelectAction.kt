/*
 * Click handler that stores the given name as the chosen chronicle and closes the action menu by
 * setting action to null.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class ChronicleSelectAction(
    private val name: String,
    private val chronicle: MutableState<String?>,
    private val action: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        chronicle.value = name
        action.value = null
    }
}
