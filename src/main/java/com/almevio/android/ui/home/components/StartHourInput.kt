/*
 * Text-change handler storing a typed start hour in shared Compose state.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

class StartHourInput(private val startHour: MutableState<Int>) : ((String) -> Unit) {
    override fun invoke(it: String) {
        val hour = it.toIntOrNull()
        // Input that fails to parse or falls outside 0 to 23 is silently ignored.
        if (hour != null && hour in 0..23) {
            startHour.value = hour
        }
    }
}
