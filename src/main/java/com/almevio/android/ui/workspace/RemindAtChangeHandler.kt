/*
 * Writes the reminder time into its state, storing a null value as given rather than skipping it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class RemindAtChangeHandler(
    private val remindAtState: MutableState<String?>
) : (String?) -> Unit {
    override fun invoke(value: String?) {
        remindAtState.value = value
    }
}
