/*
 * Builds a click callback that flips the extras flag between shown and hidden.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal fun extrasToggle(extras: MutableState<Boolean>): () -> Unit = {
    extras.value = !extras.value
}
