/*
 * Returns a callback that stores each new progress value unchanged, without clamping.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal fun progressChangeHandler(progress: MutableState<Float>): (Float) -> Unit = {
    progress.value = it
}
