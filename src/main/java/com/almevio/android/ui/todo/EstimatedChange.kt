/*
 * Builds a callback that stores the estimated text exactly as typed, with no parsing or length
 * cap.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal fun estimatedChange(estimated: MutableState<String>): (String) -> Unit = {
    estimated.value = it
}
