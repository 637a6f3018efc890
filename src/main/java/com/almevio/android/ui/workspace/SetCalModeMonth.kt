/*
 * Callback that switches the calendar mode state to month view.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class SetCalModeMonth(private val calMode: MutableState<String>) : () -> Unit {
    override fun invoke() { calMode.value = "month" }
}
