/*
 * Stores each new date string into the shared date state unchanged, without parsing or validation.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class DateChangeHandler(
    private val dateState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        dateState.value = value
    }
}
