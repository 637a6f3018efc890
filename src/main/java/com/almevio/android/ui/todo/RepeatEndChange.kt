/*
 * Builds a callback that stores each new repeat-end string in the given state.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal fun repeatEndChange(repeatEnd: MutableState<String>): (String) -> Unit = {
    repeatEnd.value = it
}
