/*
 * Returns a switch callback that copies the checked value into the recurring flag.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

fun recurringToggleHandler(isRecurringState: MutableState<Boolean>): (Boolean) -> Unit = { checked ->
    isRecurringState.value = checked
}
