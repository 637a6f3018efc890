/*
 * Callback that stores a chosen minute count into the shared customMinutes state, unchanged and
 * unchecked.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableIntState

internal class CustomMinutesSetter(
    private val customMinutes: MutableIntState
) : (Int) -> Unit {
    override fun invoke(minutes: Int) {
    customMinutes.intValue = minutes
    }
}
