/*
 * Writes the chosen repeat type string straight into its state, with no check of its value.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class RepeatTypeChangeHandler(
    private val repeatTypeState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        repeatTypeState.value = value
    }
}
