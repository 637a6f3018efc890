/*
 * Flips a Boolean MutableState on each call, so two calls bring back the original value.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

internal class ToggleSortOrderAction(
    private val state: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        state.value = !state.value
    }
}
