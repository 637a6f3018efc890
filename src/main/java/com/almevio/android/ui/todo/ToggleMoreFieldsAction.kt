/*
 * Flips the shared showMoreFields flag each time it runs, so two calls restore the original value.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

private class ToggleMoreFieldsAction(private val showMoreFields: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        showMoreFields.value = !showMoreFields.value

                                                    }
}
