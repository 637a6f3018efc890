/*
 * Sets the date to today moved by a fixed day offset; for example, an offset of 1 gives tomorrow.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ShiftDateAction(
    private val offset: Int,
    private val isSpanModeState: MutableState<Boolean>,
    private val dateState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        isSpanModeState.value = false
                            // The offset counts from today, not from the date currently held in
                            // dateState.
                            dateState.value = MobileWorkspaceRules.addDays(MobileWorkspaceRules.today(), offset)
    }
}
