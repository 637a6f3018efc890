/*
 * Resets the shared offset state to zero, the same closed value SnapOpen uses.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableFloatState

internal class MobileTodoCardSnapClosed(
    private val offset: MutableFloatState
) : (() -> Unit) {
    override fun invoke() {
        offset.floatValue = 0f
    }
}
