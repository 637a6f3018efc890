/*
 * Callback that switches the calendar mode state to year view.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class SetCalModeYear(private val calMode: MutableState<String>) : () -> Unit {
    override fun invoke() { calMode.value = "year" }
}
