/*
 * A callable object that sets the shared board-mode flag to the fixed isBoard value captured when
 * it is constructed.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

private class TagSelectorBoardModeAction(
    private val isBoard: Boolean,
    private val isBoardMode: MutableState<Boolean>,
) : (() -> Unit) {
    override fun invoke() {
        isBoardMode.value = isBoard
    }
}
