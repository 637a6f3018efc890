/*
 * Writes the entered time string into shared state unchanged, with no validation or trimming.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileTimerEditTimeSetter(private val timeState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        timeState.value = it
    }
}
