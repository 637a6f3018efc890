/*
 * Copies each new end string into the end state, with no parsing or checks.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class EndChangeHandler(
    private val endState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        endState.value = value
    }
}
