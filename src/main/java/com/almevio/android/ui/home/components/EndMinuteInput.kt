/*
 * Text-change handler that writes a parsed end minute into shared Compose state.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

class EndMinuteInput(private val endMinute: MutableState<Int>) : ((String) -> Unit) {
    override fun invoke(it: String) {
        val minute = it.toIntOrNull()
        // Only 0 to 59 is accepted; anything else, including empty text, keeps the old minute.
        if (minute != null && minute in 0..59) {
            endMinute.value = minute
        }
    }
}
