/*
 * Callback that raises a shared integer generation counter by one on each call.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState

private class IncrementGeneration(private val generation: MutableIntState) : () -> Unit {
        override fun invoke() {
                generation.intValue += 1
        }
}
