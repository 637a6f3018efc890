/*
 * Builds a callback that writes each reported validity flag into the given state.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal fun repeatValidChange(repeatValid: MutableState<Boolean>): (Boolean) -> Unit = {
    repeatValid.value = it
}
